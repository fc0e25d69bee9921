/*
 * Builds a TestRig from a YAML document read off a stream, one top-level section at a time.
 * Employees load first, then the unit and project trees (sub-entries recurse with their parent),
 * then jobs and assertions, and finally three algorithm definition maps. Later sections resolve
 * ids through rig.getEmployee, getUnit and getProject, so the entities they name are added before
 * those lookups run. An absent section becomes an empty collection, and an absent scalar field
 * becomes an empty string.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.AccessLevel;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

public class TestRigLoader {

	@SuppressWarnings("unchecked")
	public static TestRig load(InputStream in) {
		Map<String, Object> root = new Yaml().load(in);
		TestRig rig = new TestRig();

		for (Map<String, Object> e : list(root, "employees")) {
			rig.addEmployee(str(e, "id"), str(e, "name"));
		}

		for (Map<String, Object> u : list(root, "units")) {
			// Top-level units get a null parent, which makes loadUnit call rig.addUnit rather than
			// addSubUnit.
			loadUnit(rig, u, null);
		}

		for (Map<String, Object> p : list(root, "projects")) {
			// Units are already loaded at this point, so a project's "unit" key can be resolved
			// through rig.getUnit.
			loadProject(rig, p, null);
		}

		// Jobs name a project and an employee by id, so this runs after both of those sections.
		for (Map<String, Object> j : list(root, "jobs")) {
			rig.addJob(
					str(j, "id"),
					str(j, "description"),
					rig.getProject(str(j, "project")),
					rig.getEmployee(str(j, "employee")));
		}

		for (Map<String, Object> a : list(root, "assertions")) {
			rig.addAssertion(new Assertion(
					str(a, "label"),
					str(a, "principal"),
					str(a, "resource-type"),
					str(a, "resource"),
					AccessLevel.valueOf(str(a, "access"))));
		}

		// Without an "algorithms" section this is an empty map, so each of the three setters
		// receives an empty map.
		Map<String, Object> algo = map(root, "algorithms");
		rig.setScopeAlgoDefs(mapOfMaps(algo, "scopes"));
		rig.setCircleAlgoDefs(mapOfMaps(algo, "circles"));
		rig.setClassificationAlgoDefs(mapOfMaps(algo, "classifications"));

		return rig;
	}

	@SuppressWarnings("unchecked")
	private static void loadUnit(TestRig rig, Map<String, Object> def, Unit parent) {
		Unit unit = parent == null
				? rig.addUnit(str(def, "id"), str(def, "description"))
				: rig.addSubUnit(str(def, "id"), str(def, "description"), parent);

		// The optional fields are set only when their key is present, otherwise they stay null on
		// the Unit.
		if (def.containsKey("groupFunction"))
			unit.setGroupFunction(str(def, "groupFunction"));
		if (def.containsKey("region"))
			unit.setRegion(str(def, "region"));

		for (String id : stringList(def, "managers"))
			rig.addUnitManager(unit, rig.getEmployee(id));
		for (String id : stringList(def, "members"))
			rig.addUnitMember(unit, rig.getEmployee(id));

		// Recursion follows the YAML nesting, so sub-units can be nested to any depth.
		for (Map<String, Object> sub : list(def, "subUnits"))
			loadUnit(rig, sub, unit);
	}

	@SuppressWarnings("unchecked")
	private static void loadProject(TestRig rig, Map<String, Object> def, Project parent) {
		Project project = parent == null
				? rig.addProject(str(def, "id"), str(def, "description"))
				: rig.addSubProject(str(def, "id"), str(def, "description"), parent);

		for (String id : stringList(def, "managers"))
			rig.addProjectManager(project, rig.getEmployee(id));

		if (def.containsKey("projectLeader"))
			rig.setProjectLeader(project, rig.getEmployee(str(def, "projectLeader")));
		// Only a YAML boolean true sets the flag; a quoted string such as "true" compares unequal
		// to Boolean.TRUE.
		if (Boolean.TRUE.equals(def.get("secret")))
			project.setSecret(true);
		if (def.containsKey("unit"))
			project.setUnit(rig.getUnit(str(def, "unit")));

		for (Map<String, Object> sub : list(def, "subProjects"))
			loadProject(rig, sub, project);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Map<String, Object> m, String key) {
		Object v = m.get(key);
		// The cast is unchecked, so a section with the wrong YAML shape fails later with a
		// ClassCastException where its entries are used.
		return v != null ? (Map<String, Object>) v : Collections.emptyMap();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, Object>> mapOfMaps(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v != null ? (Map<String, Map<String, Object>>) v : Collections.emptyMap();
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		// Non-string scalars are turned into text, so an id written as 42 becomes "42".
		return v != null ? v.toString() : "";
	}

	@SuppressWarnings("unchecked")
	private static List<String> stringList(Map<String, Object> m, String key) {
		Object v = m.get(key);
		// Ids may be plain YAML numbers; each element is turned into text as str does.
		return v != null
				? ((List<Object>) v).stream().map(String::valueOf).collect(Collectors.toList())
				: Collections.emptyList();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v != null ? (List<Map<String, Object>>) v : Collections.emptyList();
	}

}
