/*
 * Turns id lookups over projects, jobs, employees and units into a DomainContext that resolves
 * named relations between typed resources, and builds an ArgusManager whose algorithms check
 * permissions over those relations. findOne and findMany pick one of the abstract lookups by
 * resource type and relation name, and wrap the returned ids in BaseResource. Any other type and
 * relation pair yields null or an empty list. The algorithms registered in buildArgusManager move
 * through relations via evalContext and climb the "parent" chain for ancestor checks. The secret
 * and unit checks call the supplied domainContext directly.
 */
package com.cyteto.argus.sample;

import com.cyteto.argus.ArgusManager;
import com.cyteto.argus.DomainContext;
import com.cyteto.argus.Resource;
import com.cyteto.argus.base.BaseResource;
import com.cyteto.argus.io.ArgusConfig;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Abstract DomainContext whose subclasses supply only the raw id lookups; resource wrapping and
 * relation dispatch happen here.
 */
public abstract class AbstractProjectDomainContext implements DomainContext {


    /**
     * Any of these may return null: findOne turns a null id into a null resource, and resources
     * turns a null list into an empty one.
     */
    protected abstract String getProjectParentId( String projectId );
    protected abstract List<String> getProjectManagerIds( String projectId );
    protected abstract List<String> getProjectSubProjectIds( String projectId );
    protected abstract List<String> getProjectJobIds( String projectId );
    protected abstract String getJobProjectId( String jobId );
    protected abstract String getJobEmployeeId( String jobId );
    protected abstract List<String> getEmployeeUnitIds( String employeeId );
    protected abstract boolean isProjectSecret( String projectId );

    @Override
    public Resource findOne( Resource resource, String relation ) {

        // A null resource yields null rather than an exception, so callers can chain lookups
        // without checking each step.
        if ( resource == null ) {
            return null;
        }

        // Types and relations are matched exactly and case-sensitively; any unmatched pair falls
        // through to the null at the end.
        switch ( resource.getType() ) {

            case "Project":

                if ( "parent".equals( relation ) ) {
                    String id = getProjectParentId( resource.getId() );
                    // A null parent id marks a top-level project, which is what ends the ancestor
                    // walks in buildArgusManager.
                    return id != null ? new BaseResource( "Project", id ) : null;
                }
                break;

            case "Job":

                if ( "project".equals( relation ) ) {
                    String id = getJobProjectId( resource.getId() );
                    return id != null ? new BaseResource( "Project", id ) : null;
                }

                if ( "employee".equals( relation ) ) {
                    String id = getJobEmployeeId( resource.getId() );
                    // For example, a Job "j1" whose employee id is "e7" yields
                    // BaseResource("Employee", "e7").
                    return id != null ? new BaseResource( "Employee", id ) : null;
                }

                break;
        }

        return null;
    }

    @Override
    public List<Resource> findMany( Resource resource, String relation ) {

        if ( resource == null ) {
            // Returns an empty list, never null, so the algorithms can iterate the result
            // directly.
            return Collections.emptyList();
        }

        switch ( resource.getType() ) {

            case "Project":
                if ( "managers".equals( relation ) ) {
                    return resources( getProjectManagerIds( resource.getId() ), "Employee" );
                }
                if ( "jobs".equals( relation ) ) {
                    return resources( getProjectJobIds( resource.getId() ), "Job" );
                }
                if ( "subProjects".equals( relation ) ) {
                    return resources( getProjectSubProjectIds( resource.getId() ), "Project" );
                }
                break;

            case "Employee":
                if ( "units".equals( relation ) ) {
                    return resources( getEmployeeUnitIds( resource.getId() ), "Unit" );
                }
                break;


        }
        return Collections.emptyList();
    }

    @Override
    public Object get( String key ) {
        // Returns null for every key, so this context exposes no extra values.
        return null;
    }






    /**
     * Loads the configuration from the stream, registers each algorithm under its name and builds
     * the manager; domainContext is captured by the lambdas that check secrecy and units.
     */
    public static ArgusManager buildArgusManager( InputStream inputStream, AbstractProjectDomainContext domainContext ) {

        return ArgusConfig.load( inputStream )

            .registerScopeAlgorithm( "project-structure", ( resource, evalContext ) ->

                "Project".equals( resource.getType() ) || "Job".equals( resource.getType() )
            )


            // the project (or the job's project) or any of its ancestors is secret
            .registerScopeAlgorithm( "secret-project-or-descendant", ( resource, evalContext ) -> {

                Resource projectResource = resource;

                // A Job is first replaced by its project; if it has none, projectResource is null,
                // the loop never runs and the result is false.
                if ( "Job".equals( resource.getType() ) ) {

                    projectResource = evalContext.findOne( resource, "project" );
                }

                // Checks each project up the parent chain. For example, a job in P3 whose parent
                // P1 is secret returns true on the second pass.
                while ( projectResource != null ) {

                    if ( domainContext.isProjectSecret( projectResource.getId() ) ) {

                        return true;
                    }

                    projectResource = evalContext.findOne( projectResource, "parent" );
                }

                return false;
            })


            // principal manages the project (or the job's project) or one of its ancestors
            .registerPeerGroupAlgorithm( "projectmanagers-of-project-or-parents", ( principal, resource, evalContext ) -> {

                Resource projectResource = resource;

                if ( "Job".equals( resource.getType() ) ) {

                    projectResource = evalContext.findOne( resource, "project" );
                }

                while ( projectResource != null ) {

                    // Checks the managers at each level, so managing any ancestor also grants
                    // access to descendants and their jobs.
                    List<Resource> managers = evalContext.findMany( projectResource, "managers" );

                    for ( Resource manager : managers ) {

                        if ( manager.getId().equals( principal.getId() ) ) {

                            return true;
                        }
                    }

                    projectResource = evalContext.findOne( projectResource, "parent" );
                }

                return false;
            })


            // principal is the employee of one of the project's jobs
            .registerPeerGroupAlgorithm( "project-team", ( principal, resource, evalContext ) -> {

                // Passes the resource as it is, without mapping a Job to its project as
                // job-employees does, and looks only at that resource's direct jobs.
                List<Resource> jobs = evalContext.findMany( resource, "jobs" );

                for ( Resource job : jobs ) {

                    Resource employee = evalContext.findOne( job, "employee" );

                    // Jobs with no employee are skipped rather than matched.
                    if ( employee != null && employee.getId().equals( principal.getId() ) ) {

                        return true;
                    }
                }

                return false;
            })


            // principal is the employee of one of the jobs of the project (or the job's project)
            .registerPeerGroupAlgorithm( "job-employees", ( principal, resource, evalContext ) -> {


                Resource projectResource = resource;

                if ( "Job".equals( resource.getType() ) ) {

                    projectResource = evalContext.findOne( resource, "project" );

                    // A job without a project denies access at once instead of querying jobs of
                    // null.
                    if ( projectResource == null ) {

                        return false;
                    }
                }

                // Only the project's own jobs are checked, with no walk up to ancestors.
                List<Resource> jobs = evalContext.findMany( projectResource, "jobs" );

                for ( Resource job : jobs ) {

                    Resource employee = evalContext.findOne( job, "employee" );

                    if ( employee != null && employee.getId().equals( principal.getId() ) ) {

                        return true;
                    }
                }

                return false;
            })


            // members of the c_level unit
            .registerPeerGroupAlgorithm( "c-level-unit-members", ( principal, resource, evalContext ) -> {

                // Ignores the resource; the result depends only on the principal's units. A null
                // unit list counts as empty, as in resources.
                List<String> unitIds = domainContext.getEmployeeUnitIds( principal.getId() );
                // The unit id must match "c_level" exactly.
                return unitIds != null && unitIds.contains( "c_level" );

            })


            .build();
    }

    /**
     * Wraps each id as a resource of the given type and keeps the input order. For example, ["e1",
     * "e2"] with "Employee" gives two Employee resources in that order. A null list gives an empty
     * one.
     */
    private static List<Resource> resources( List<String> ids, String type ) {
        if ( ids == null ) {
            return Collections.emptyList();
        }
        return ids.stream()
            .map( id -> new BaseResource( type, id ) )
            .collect( Collectors.toList() );
    }
}
