/*
 * Answers link queries for a Project, Job, Employee and Unit domain by turning each resource
 * address into a type and an id, asking the subclass's abstract id lookups for related ids, and
 * wrapping those ids as new resources. resolveLinks does all the work. The private helpers split
 * addresses at the first slash and rebuild "Type/id" addresses for the results. getField and
 * getScopeParent answer null for every input.
 */
package com.cyteto.argus.sample;

import com.cyteto.argus.DomainContext;
import com.cyteto.argus.Resource;
import com.cyteto.argus.base.BaseResource;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

// ----------------------------------------------------------------------------
/**
 * DomainContext for a Project/Job domain. Links are resolved through the
 * abstract id lookups which subclasses provide.
 */
public abstract class SampleDomainContext implements DomainContext {
  
  // ------------------------------------------------------------------------
  
  protected abstract String getProjectParentId( String projectId );
  
  protected abstract List<String> getProjectManagerIds( String projectId );
  
  protected abstract List<String> getProjectSubProjectIds( String projectId );
  
  protected abstract List<String> getProjectJobIds( String projectId );
  
  protected abstract String getJobProjectId( String jobId );
  
  protected abstract String getJobEmployeeId( String jobId );
  
  protected abstract List<String> getEmployeeUnitIds( String employeeId );


  // -------------------------------------------------------------------------
  
  @Override
  public Object getField( Resource resource, String fieldName ) {
    // No field lookup is done here, so every resource and field name gives null.
    return null;
  }

  /**
   * No scope hierarchy is modelled: every resource reports no scope parent.
   */
  @Override
  public Resource getScopeParent( Resource resource ) {
    return null;
  }

  /**
   * Picks the lookup by the resource type and the link name. For example, "Project/p1" with "jobs"
   * asks getProjectJobIds("p1") and wraps each id as "Job/<id>". Any pair not listed here, such as
   * a Unit resource or a Job with "managers", breaks out of the switch to the empty list.
   */
  @Override
  public List<Resource> resolveLinks( Resource resource, String linkName ) {
    
    if( resource == null ) {
      return Collections.emptyList();
    }
    
    String type = typeOf( resource.getAddress() );
    
    switch( type ) {
      case "Project":
        if( "managers".equals( linkName ) ) {
          return resources( getProjectManagerIds( idOf( resource.getAddress() ) ), "Employee" );
        }
        else
        if( "jobs".equals( linkName ) ) {
          return resources( getProjectJobIds( idOf( resource.getAddress() ) ), "Job" );
        }
        else
        if( "subProjects".equals( linkName ) ) {
          return resources( getProjectSubProjectIds( idOf( resource.getAddress() ) ), "Project" );
        }
        else
        if( "parent".equals( linkName ) ) {
          return resources( singleId( getProjectParentId( idOf( resource.getAddress() ) ) ), "Project" );
        }
        break;
      case "Job":
        if( "project".equals( linkName ) ) {
          return resources( singleId( getJobProjectId( idOf( resource.getAddress() ) ) ), "Project" );
        }
        else
        if( "employee".equals( linkName ) ) {
          return resources( singleId( getJobEmployeeId( idOf( resource.getAddress() ) ) ), "Employee" );
        }
        break;
      case "Employee":
        if( "units".equals( linkName ) ) {
          return resources( getEmployeeUnitIds( idOf( resource.getAddress() ) ), "Unit" );
        }
        break;
    }
    
    return Collections.emptyList();
    
  }
  
  // ..........................................................................
  
  private static List<String> singleId( String id ) {
    // Lets single-valued lookups such as a parent or a job's project share resources(): a null id
    // becomes an empty list rather than a list holding null.
    return id != null ? Collections.singletonList( id ) : Collections.emptyList();
  }
  
  // ..........................................................................
  
  private static List<Resource> resources( List<String> ids, String type ) {
    // A subclass lookup may answer null. That is treated like no links, so callers always receive
    // a list.
    if( ids == null ) {
      return Collections.emptyList();
    }
    return ids.stream()
        .map( id -> (Resource) new BaseResource( type + "/" + id, null ) )
        .collect( Collectors.toList());
  }
  
  // ..........................................................................
  
  private static String typeOf( String address ) {
    // Splits at the first slash only, so "Project/a/b" gives "Project". An address without a slash
    // is taken whole as its type.
    int slash = address.indexOf( '/' );
    return slash >= 0 ? address.substring( 0, slash ) : address;
  }
  
  // ..........................................................................
  
  private static String idOf( String address ) {
    // Everything after the first slash is the id ("Project/a/b" gives "a/b"). An address without a
    // slash has no id and yields null, which is then passed to the subclass lookup.
    int slash = address.indexOf( '/' );
    return slash >= 0 ? address.substring( slash + 1 ) : null;
  }
  
  // ..........................................................................


}
