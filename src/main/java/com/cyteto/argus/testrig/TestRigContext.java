/*
 * Adapts a TestRig to the DomainContext interface. Addresses of the form "Type/id" are split back
 * into a type and an id, and the rig registries are searched for the matching object, to answer
 * field reads and link queries. The map-based algorithm definitions stored in the rig are turned
 * into ScopeAlgorithm and CircleAlgorithm lambdas that navigate with resolveLinks.
 * getClassificationScopes joins a scope algorithm and a circle algorithm into a classification
 * scope with a grant. The definitions are read again on every call, so they should be set on the
 * rig before the algorithms are requested.
 */
package com.cyteto.argus.testrig;

import com.cyteto.argus.AccessLevel;
import com.cyteto.argus.CircleAlgorithm;
import com.cyteto.argus.DomainContext;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;
import com.cyteto.argus.Scope;
import com.cyteto.argus.ScopeAlgorithm;
import com.cyteto.argus.base.BaseCircle;
import com.cyteto.argus.base.BaseGrant;
import com.cyteto.argus.base.BaseScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// ----------------------------------------------------------------------------
public class TestRigContext implements DomainContext {

  // -------------------------------------------------------------------------
  
  private final TestRig rig;

  
  // -------------------------------------------------------------------------

  public TestRigContext( TestRig rig ) {
    // The context reads this rig on every query and never copies it, so later changes to the rig
    // are seen by later queries.
    this.rig = rig;
  }
  
  public TestRig getRig() {
    return rig;
  }


  // -------------------------------------------------------------------------
  
  public Map<String, ScopeAlgorithm> getScopeAlgorithms() {
    
    // Keeps the order and names of the definitions. A definition that buildScopeAlgorithm cannot
    // turn into an algorithm yields null and is left out, so the result can hold fewer entries
    // than the definitions map.
    Map<String, ScopeAlgorithm> result = new LinkedHashMap<>();
    
    for( Map.Entry<String, Map<String, Object>> entry : rig.getScopeAlgoDefs().entrySet() ) {
      ScopeAlgorithm algo = buildScopeAlgorithm( entry.getValue() );
      if( algo != null ) {
        result.put( entry.getKey(), algo );
      }
    }
    
    return result;
    
  }
  
  // .................................................................

  public Map<String, CircleAlgorithm> getCircleAlgorithms() {
    
    Map<String, CircleAlgorithm> result = new LinkedHashMap<>();
    
    for( Map.Entry<String, Map<String, Object>> entry : rig.getCircleAlgoDefs().entrySet() ) {
      CircleAlgorithm algo = buildCircleAlgorithm( entry.getValue() );
      if( algo != null ) {
        result.put( entry.getKey(), algo );
      }
    }
    
    return result;
    
  }
  
  // .................................................................

  public List<Scope> getClassificationScopes() {
    
    // The scope and circle algorithms are rebuilt here, so a classification can only refer to
    // names present in the rig's current scope and circle definitions.
    List<Scope> result = new ArrayList<>();
    
    Map<String, ScopeAlgorithm>  scopeAlgos  = getScopeAlgorithms();
    Map<String, CircleAlgorithm> circleAlgos = getCircleAlgorithms();
    
    for( Map.Entry<String, Map<String, Object>> entry : rig.getClassificationAlgoDefs().entrySet() ) {
      
      String              name      = entry.getKey();
      Map<String, Object> def       = entry.getValue();
      // str turns a missing key into "". A classification without "scope" or "circle" therefore
      // looks up "", which matches only a definition that is literally named "".
      String              scopeName = str( def, "scope" );
      String              circName  = str( def, "circle" );
      String              levelStr  = str( def, "level" );
      
      ScopeAlgorithm  scopeAlgo = scopeAlgos.get( scopeName );
      CircleAlgorithm circAlgo  = circleAlgos.get( circName );
      
      // A classification whose scope or circle name does not resolve is skipped without any error,
      // so it simply produces no scope.
      if( scopeAlgo == null || circAlgo == null ) {
        continue;
      }
      
      // An empty or missing level defaults to WRITE. Any other text must be the exact name of an
      // AccessLevel constant, or valueOf throws.
      AccessLevel level = levelStr.isEmpty() ? AccessLevel.WRITE : AccessLevel.valueOf( levelStr );
      // Both the circle id and its name are set to the circle definition's name; membership is
      // delegated to the built circle algorithm.
      BaseCircle  circle = new BaseCircle( circName, circName ) {
        @Override public boolean isMember( Principal principal, Resource resource, DomainContext context ) {
          return circAlgo.isMember( principal, resource, context );
        }
      };
      // For a classification named "secretProjects", the grant id becomes "grant-secretProjects"
      // and the grant gives the chosen level to members of the circle.
      BaseGrant   grant  = new BaseGrant( "grant-" + name, name, circle, level );
      BaseScope   scope  = new BaseScope( name, name, grant ) {
        @Override public boolean isMember( Resource resource, DomainContext context ) {
          return scopeAlgo.isMember( resource, context );
        }
      };
      // Marks the scope as a classification, which is what separates these scopes from the plain
      // scope algorithms.
      scope.setClassification( true );
      
      result.add( scope );
      
    }
    
    return result;
    
  }
  

  // -------------------------------------------------------------------------
  
  private ScopeAlgorithm buildScopeAlgorithm( Map<String, Object> def ) {
    
    // The value is cast unchecked, so it must be a List of type names if it is present. When the
    // key is present, it takes priority over any "type" in the same definition.
    List<String> resourceTypes = (List<String>) def.get( "resourceTypes" );
    
    if( resourceTypes != null ) {
      // Matches on the address prefix. For example, with ["Project", "Job"], "Job/j1" is in scope
      // and "Unit/u1" is not.
      return ( resource, ctx ) -> resourceTypes.contains( typeOf( resource.getAddress() ) );
    }
    
    // Any other definition, with no resourceTypes and no recognised type, returns null here and is
    // dropped by getScopeAlgorithms.
    if( "walkUpCheckProp".equals( def.get( "type" ) ) ) {
      String ifType        = str( def, "ifResourceType" );
      String navigateFirst = str( def, "navigateFirst" );
      String walk          = str( def, "walk" );
      String prop          = str( def, "prop" );
      return ( resource, ctx ) -> {
        // Only a resource of type ifResourceType is first moved along navigateFirst, and only the
        // first result is used. Any other resource starts the walk itself. For ifResourceType
        // "Job" and navigateFirst "project", Job/j1 starts at its project.
        List<Resource> startApplicable = ifType.equals( typeOf( resource.getAddress() ) )
          ? resolveLinks( resource, navigateFirst )
          : Collections.singletonList( resource );
        // If navigateFirst leads nowhere, there is no start resource and the algorithm answers
        // false.
        Resource current = startApplicable.isEmpty() ? null : startApplicable.get( 0 );
        while( current != null ) {
          // Only projects are checked for the property; other resources on the path are just
          // walked through. With walk "parent" and prop "secret", a chain p2 → p1 where p1 is
          // secret answers true at p1.
          if( "Project".equals( typeOf( current.getAddress() ) ) ) {
            Project p = rig.getProject( idOf( current.getAddress() ) );
            if( p != null && p.getProperty( prop ) ) {
              return true;
            }
          }
          // The walk follows the first result of this context's resolveLinks, not the ctx
          // argument, and ends when a resource has no such link.
          List<Resource> parents = resolveLinks( current, walk );
          current = parents.isEmpty() ? null : parents.get( 0 );
        }
        return false;
      };
    }
    
    return null;
    
  }

  // .................................................................

  private CircleAlgorithm buildCircleAlgorithm( Map<String, Object> def ) {
    
    // Keys missing from the definition come back as "" through str, so an absent ifResourceType
    // matches no ordinary typed address.
    String type = str( def, "type" );
    String ifType = str( def, "ifResourceType" );
    String navFirst = str( def, "navigateFirst" );
    
    if( "walkUp".equals( type ) ) {
      
      String walkRel    = str( def, "walk" );
      String collectRel = str( def, "collect" );
      
      return ( principal, resource, ctx ) -> {
        // Navigation to the start and the walk use this context's resolveLinks. The member lists
        // at each step come from the ctx passed in.
        List<Resource> startApplicable = ifType.equals( typeOf( resource.getAddress() ) )
          ? resolveLinks( resource, navFirst ) 
          : Collections.singletonList( resource );
        Resource current = startApplicable.isEmpty() ? null : startApplicable.get( 0 );
        while( current != null ) {
          // The principal is a member when its address equals the address of any resource
          // collected at the current step. For example, with collect "managers" and walk "parent",
          // a manager of any ancestor project matches.
          for( Resource m : ctx.resolveLinks( current, collectRel ) ) {
            if( m.getAddress().equals( principal.getAddress() ) ) {
              return true;
            }
          }
          // Moves to the first resource along walkRel; the loop ends when there is none, and the
          // answer is then false.
          List<Resource> parents = resolveLinks( current, walkRel );
          current = parents.isEmpty() ? null : parents.get( 0 );
        }
        return false;
      };
      
    }
    
    else
    if( "followCollect".equals( type ) ) {
      
      // followMany names a multi-valued link, and collect is resolved on every resource it
      // returns. For example, with followMany "subProjects" and collect "managers", a manager of
      // any direct sub-project matches.
      String tierRel    = str( def, "followMany" );
      String collectRel = str( def, "collect" );
      
      return ( principal, resource, ctx ) -> {
        List<Resource> startApplicable = ifType.equals( typeOf( resource.getAddress() ) )
          ? resolveLinks( resource, navFirst ) 
          : Collections.singletonList( resource );
        // Unlike walkUp, there is no walk upward: only the first resource after navigation is
        // examined.
        Resource start = startApplicable.isEmpty() ? null : startApplicable.get( 0 );
        if( start == null ) {
          return false;
        }
        // The fan-out uses the ctx passed in, while collecting uses this context's resolveLinks.
        for( Resource intermediate : ctx.resolveLinks( start, tierRel ) ) {
          // Every collected resource of each intermediate is compared with the principal.
          for( Resource candidate : resolveLinks( intermediate, collectRel ) ) {
            if( candidate.getAddress().equals( principal.getAddress() ) ) {
              return true;
            }
          }
        }
        return false;
      };
      
    }
    
    else
    if( "principalInUnit".equals( type ) ) {
      
      // Fixed when the algorithm is built. The resource argument is ignored, so membership depends
      // only on the principal's units.
      String unitId = str( def, "unitId" );
      
      return ( principal, resource, ctx ) -> {
        // The principal's id is taken from its address. An address without a slash gives a null
        // id, which finds no employee and answers false.
        Employee employee = rig.getEmployee( idOf( principal.getAddress() ) );
        if( employee == null ) {
          return false;
        }
        // True when any of the employee's units has exactly this id. An empty unit list gives
        // false.
        return employee.getUnits().stream()
            .anyMatch( u -> u.getId().equals( unitId ) );
      };
      
    }
    
    return null;
    
  }

  // .................................................................

  private static String str( Map<String, Object> map, String key ) {
    // Missing keys and null values become "", so callers can call equals and isEmpty without null
    // checks. Non-string values such as numbers are turned into text.
    Object v = map.get( key );
    return v != null ? v.toString() : "";
  }
  
  
  // -------------------------------------------------------------------------

  @Override
  public Object getField( Resource resource, String fieldName ) {
    
    // Unknown ids, unknown types (including Employee) and unknown field names all give null. Field
    // names are matched without regard to case, so "DESCRIPTION" and "description" both work.
    if( resource == null ) {
      return null;
    }
    
    // For example, "Unit/u1" with "region" finds unit u1 and returns getRegion(); "Project/p1"
    // with "secret" returns the boolean flag.
    switch( typeOf( resource.getAddress() ) ) {
      case "Project":
        Project p = rig.getProject( idOf( resource.getAddress() ) );
        if( p == null ) return null;
        if( "description".equalsIgnoreCase( fieldName ) ) {
          return p.getDescription();
        }
        if( "secret".equalsIgnoreCase( fieldName ) ) {
          return p.isSecret();
        }
        break;
      case "Job":
        Job j = rig.getJob( idOf( resource.getAddress() ) );
        if( j == null ) return null;
        if( "description".equalsIgnoreCase( fieldName ) ) {
          return j.getDescription();
        }
        break;
      case "Unit":
        Unit u = rig.getUnit( idOf( resource.getAddress() ) );
        if( u == null ) return null;
        if( "description".equalsIgnoreCase( fieldName ) ) {
          return u.getDescription();
        }
        if( "GroupFunction".equalsIgnoreCase( fieldName ) ) {
          return u.getGroupFunction();
        }
        if( "Region".equalsIgnoreCase( fieldName ) ) {
          return u.getRegion();
        }
        break;
    }
    
    return null;
    
  }

  @Override
  public Resource getNamedContext( String contextName ) {
    // Builds a fresh resource each call that is not registered in the rig. Its address
    // "<name>/__context__" parses to type <name> and id "__context__", so link lookups on it find
    // nothing unless the rig holds an object with that id.
    return new Resource() {
      @Override public String getDisplayName() { return "$" + contextName; }
      @Override public String getAddress() { return contextName + "/__context__"; }
    };
  }

  @Override
  public Resource getScopeParent( Resource resource ) {
    // No scope hierarchy exists in the rig, so every resource reports no scope parent.
    return null;
  }

  // Direct single-resource relations (not multi-valued)
  public Resource findOne( Resource resource, String relation ) {
    // Gives one related object or null. Some relations accept two spellings, such as "project" and
    // "Project" for a job, or "parent" and "ParentUnit" for a unit.
    if( resource == null ) {
      return null;
    }
    switch( typeOf( resource.getAddress() ) ) {
      case "Job":
        Job j = rig.getJob( idOf( resource.getAddress() ) );
        if( j == null ) return null;
        if( "project".equals( relation ) || "Project".equals( relation ) ) {
          return j.getProject();
        }
        if( "employee".equals( relation ) ) {
          return j.getEmployee();
        }
        break;
      case "Project":
        Project p = rig.getProject( idOf( resource.getAddress() ) );
        if( p == null ) return null;
        if( "parent".equals( relation ) ) {
          return p.getParent();
        }
        if( "Unit".equals( relation ) ) {
          return p.getUnit();
        }
        break;
      case "Unit":
        Unit u = rig.getUnit( idOf( resource.getAddress() ) );
        if( u == null ) return null;
        if( "parent".equals( relation ) || "ParentUnit".equals( relation ) ) {
          return u.getParent();
        }
        break;
      case "Employee":
        Employee e = rig.getEmployee( idOf( resource.getAddress() ) );
        if( e == null ) return null;
        if( "Unit".equals( relation ) ) {
          // An employee can belong to several units, so only the first unit in the list is
          // returned here; resolveLinks returns all of them.
          List<Unit> units = e.getUnits();
          return units.isEmpty() ? null : units.get( 0 );
        }
        break;
    }    
    return null;
    
  }
  
  @Override
  public List<Resource> resolveLinks( Resource resource, String relation ) {
    
    // The only single-valued links returned are the ones that are set; a missing employee,
    // project, parent or unit gives an empty list, never a list holding null.
    if( resource == null ) {
      return Collections.emptyList();
    }
    
    switch( typeOf( resource.getAddress() ) ) {
      case "Job":
        Job j = rig.getJob( idOf( resource.getAddress() ) );
        if( j == null ) return Collections.emptyList();
        // A job's employee link is tried before its project link; the two relation names never
        // overlap, so the order does not change the result.
        if( "employee".equals( relation ) && j.getEmployee() != null ) {
          return Collections.singletonList( j.getEmployee() );
        }
        if( ( "project".equals( relation ) || "Project".equals( relation ) ) && j.getProject() != null ) {
          return Collections.singletonList( j.getProject() );
        }
        break;
      case "Project":
        Project p = rig.getProject( idOf( resource.getAddress() ) );
        if( p == null ) return Collections.emptyList();
        if( "managers".equals( relation ) ) {
          // Returns a copy, so callers such as the circle algorithms cannot change the project's
          // own manager list.
          return new ArrayList<>( p.getManagers() );
        }
        if( "subProjects".equals( relation ) ) {
          return new ArrayList<>( p.getSubProjects() );
        }
        if( "jobs".equals( relation ) ) {
          return new ArrayList<>( p.getJobs() );
        }
        if( "parent".equals( relation ) && p.getParent() != null ) {
          return Collections.singletonList( p.getParent() );
        }
        if( "Unit".equals( relation ) && p.getUnit() != null ) {
          return Collections.singletonList( p.getUnit() );
        }
        break;
      case "Unit":
        Unit u = rig.getUnit( idOf( resource.getAddress() ) );
        if( u == null ) return Collections.emptyList();
        if( "managers".equals( relation ) ) {
          return new ArrayList<>( u.getManagers() );
        }
        if( "members".equals( relation ) || "UnitMembers".equals( relation ) ) {
          return new ArrayList<>( u.getMembers() );
        }
        if( "subUnits".equals( relation ) ) {
          return new ArrayList<>( u.getSubUnits() );
        }
        if( ( "parent".equals( relation ) || "ParentUnit".equals( relation ) ) && u.getParent() != null ) {
          return Collections.singletonList( u.getParent() );
        }
        break;
      case "Employee":
        Employee e = rig.getEmployee( idOf( resource.getAddress() ) );
        if( e == null ) return Collections.emptyList();
        if( "units".equals( relation ) || "Unit".equals( relation ) ) {
          return new ArrayList<>( e.getUnits() );
        }
        break;
    }
    
    // Reached for unknown types, unknown relation names and single links that are unset, so every
    // path returns a non-null list.
    return Collections.emptyList();
    
  }
  
  // .........................................................................

  private static String typeOf( String address ) {
    // Same rule as idOf: split at the first slash. "Unit/u1/x" gives type "Unit", and "Foo"
    // without a slash is taken whole as its type.
    int slash = address.indexOf( '/' );
    return slash >= 0 ? address.substring( 0, slash ) : address;
  }
  

  // .........................................................................

  private static String idOf( String address ) {
    // "Unit/u1/x" gives id "u1/x". Without a slash the id is null, which the rig's map lookups
    // treat as not found.
    int slash = address.indexOf( '/' );
    return slash >= 0 ? address.substring( slash + 1 ) : null;
  }


}
