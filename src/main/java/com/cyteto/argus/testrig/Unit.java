/*
 * Models an organisational unit as a Resource placed in a tree: each unit holds its parent,
 * sub-units, managers and members, plus an optional group function and region. Links are made
 * through the package-private add methods. addSubUnit sets both the parent and the child link, and
 * addMember also records the unit on the employee.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.Resource;

import java.util.ArrayList;
import java.util.List;

public class Unit implements Resource {

	private final String id;
	private final String description;
	private final List<Unit> subUnits = new ArrayList<>();
	private final List<Employee> managers = new ArrayList<>();
	private final List<Employee> members = new ArrayList<>();
	private Unit parent;
	private String groupFunction;
	private String region;

	public Unit( String id, String description ) {
		this.id = id;
		this.description = description;
	}

	public String getType() {
		return "Unit";
	}

	public String getId() {
		return id;
	}

	@Override
	public String getDisplayName() {
		return description;
	}

	@Override
	public String getAddress() {
		// Combines the type with the id, so id "U1" gives "Unit/U1".
		return "Unit/" + id;
	}

	public String getDescription() {
		return description;
	}

	public Unit getParent() {
		return parent;
	}

	public String getGroupFunction() {
		return groupFunction;
	}

	public void setGroupFunction( String groupFunction ) {
		this.groupFunction = groupFunction;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion( String region ) {
		this.region = region;
	}

	public List<Unit> getSubUnits() {
		// Returns the backing list itself, so changes made by callers alter this unit's tree.
		return subUnits;
	}

	public List<Employee> getManagers() {
		return managers;
	}

	public List<Employee> getMembers() {
		return members;
	}

	/** Returns the topmost unit in the hierarchy (could be this unit itself). */
	public Unit getTop() {
		Unit u = this;
		while( u.parent != null ) u = u.parent;
		return u;
	}

	// package-private wiring
	void addSubUnit( Unit sub ) {
		sub.parent = this;
		this.subUnits.add( sub );
	}

	void addManager( Employee employee ) {
		// Unlike addMember, this does not register the unit on the employee.
		this.managers.add( employee );
	}

	void addMember( Employee employee ) {
		this.members.add( employee );
		employee.addUnit( this );
	}

	@Override
	public String toString() {
		return "Unit(" + id + ", " + description + ")";
	}

}
