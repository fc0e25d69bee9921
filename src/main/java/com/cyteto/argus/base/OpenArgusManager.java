package com.cyteto.argus.base;

import com.cyteto.argus.AccessLevel;
import com.cyteto.argus.DomainContext;
import com.cyteto.argus.ExplanationContext;
import com.cyteto.argus.Principal;
import com.cyteto.argus.Resource;

/**
 * Grants {@link AccessLevel#CHANGE_RIGHTS} to all principals for all resources.
 *
 * <p>Every access check succeeds with {@link AccessLevel#CHANGE_RIGHTS},
 * bypassing circle evaluation entirely.</p>
 */

public class OpenArgusManager extends BaseArgusManager {

  @Override
  public AccessLevel getAccessLevel( Principal principal, Resource resource,
                                     DomainContext domain,
                                     ExplanationContext expl, AccessLevel minimum ) {
    // The explanation is optional. The minimum is never consulted.
    if ( expl != null ) {
      // Open access is recorded before the result so the trace shows why every check passes.
      expl.openAccess();
      expl.result( AccessLevel.CHANGE_RIGHTS );
    }
    return AccessLevel.CHANGE_RIGHTS;
  }
}
