package com.cyteto.argus.base;

import com.cyteto.argus.Resource;

/**
 * A resource known only by its address, such as "Job/7". Without a display name the address
 * stands in for it.
 */
public class BaseResource implements Resource {

  private final String address;
  private final String displayName;

  public BaseResource(String address, String displayName) {
    this.address = address;
    this.displayName = displayName != null ? displayName : address;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getAddress() {
    return address;
  }

}
