package com.cyteto.argus.base;

import java.util.Arrays;

/**
 * Parsed representation of a field reference in a circle definition.
 *
 * <p>The syntax {@code $Context.steps.field} encodes three things at once:</p>
 * <ol>
 *   <li><b>Anchor</b> — which resource to start navigation from
 *       ({@code Local}, {@code resource}, {@code principal}, or a named
 *       context provided by {@code DomainContext.getNamedContext(String)})</li>
 *   <li><b>Steps</b> — zero or more reference field names to navigate through, one per hop</li>
 *   <li><b>Field</b> — the field to read from the resource at the end of the path</li>
 * </ol>
 *
 * <p>Without a leading {@code $} the context is {@code Local}.</p>
 *
 * <p><em>General form:</em> {@code $Context.step1.step2.…stepN.field}</p>
 * <ul>
 *   <li>{@code $Local.fieldName} — direct field on the subject resource</li>
 *   <li>{@code $resource.fieldName} — explicit resource form</li>
 *   <li>{@code $principal.fieldName} — direct field on the principal</li>
 *   <li>{@code $project.approvers.Active} — named context project, steps [approvers], field Active</li>
 *   <li>{@code a.b.c.d} — steps [a, b, c], field d</li>
 *   <li>{@code approvers.Active} — steps [approvers], field Active</li>
 *   <li>{@code maxValue} — no steps, field directly on subject</li>
 * </ul>
 */

public final class FieldRef {

  public static final String LOCAL = "Local";
  public static final String RESOURCE = "resource";
  public static final String PRINCIPAL = "principal";

  public final String context;
  public final String[] steps;
  public final String name;

  public FieldRef( String context, String[] steps, String name ) {
    this.context = context;
    // The array is stored as given and is public, so changing it later alters equals and hashCode.
    this.steps = steps;
    this.name = name;
  }

  // --------------------------------------------------------------- factory

  /**
   * Parses a raw ref string into a {@link FieldRef}.
   *
   * <ul>
   *   <li>{@code $Local.f}           → context=LOCAL, steps=[], name=f</li>
   *   <li>{@code $resource.f}        → context=RESOURCE, steps=[], name=f</li>
   *   <li>{@code $principal.f}       → context=PRINCIPAL, steps=[], name=f</li>
   *   <li>{@code $Project.a.b}       → context=Project, steps=[a], name=b</li>
   *   <li>{@code $a.b.c.d}           → context=a, steps=[b,c], name=d</li>
   *   <li>{@code approvers.Active}   → context=LOCAL, steps=[approvers], name=Active</li>
   *   <li>{@code a.b.c.d}            → context=LOCAL, steps=[a,b,c], name=d</li>
   *   <li>{@code maxValue}           → context=LOCAL, steps=[], name=maxValue</li>
   * </ul>
   */
  public static FieldRef parse( String raw ) {
    String context;
    String[] parts;

    if ( raw.startsWith( "$" ) ) {
      // Prefixed form: first part is the context name (or a keyword)
      int firstDot = raw.indexOf( '.' );
      // A prefixed ref needs at least one dot. "$.f" still passes and gives an empty context name.
      if ( firstDot < 0 ) throw new IllegalArgumentException(
          "Invalid field ref '" + raw + "': expected '$Context.fieldName'" );
      // The context is the text between "$" and the first dot. The remainder is then split like an
      // unprefixed ref.
      context = raw.substring( 1, firstDot );
      raw = raw.substring( firstDot + 1 );
      // The limit of -1 keeps trailing empty strings. For example, "a." gives steps [a] and an
      // empty name, and "a..b" gives an empty step.
      parts = raw.split( "\\.", -1 );
    } else {
      // Shorthand: no prefix, assume the Local context
      context = LOCAL;
      parts = raw.split( "\\.", -1 );
    }

    // split always returns at least one element, so name always exists and steps may be empty. For
    // example, "$p.a.b" gives parts [a, b], steps [a] and name b.
    String[] steps = Arrays.copyOf( parts, parts.length - 1 );
    String name = parts[ parts.length - 1 ];
    return new FieldRef( context, steps, name );
  }

  /** True if this ref uses the {@code Local} context. */
  public boolean isLocal() {
    return LOCAL.equals( context );
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The Local context is omitted, so parse("$Local.f") prints as "f", which parses back to an
    // equal ref. Other contexts, including "resource", keep their prefix.
    if ( !isLocal() ) sb.append( '$' ).append( context ).append( '.' );
    for ( String step : steps ) sb.append( step ).append( '.' );
    sb.append( name );
    return sb.toString();
  }

  @Override
  public boolean equals( Object o ) {
    if ( this == o ) return true;
    if ( !( o instanceof FieldRef ) ) return false;
    FieldRef other = (FieldRef) o;
    // Steps are compared by content. "resource" and "Local" count as different refs even though
    // both start from the resource.
    return context.equals( other.context )
        && Arrays.equals( steps, other.steps )
        && name.equals( other.name );
  }

  @Override
  public int hashCode() {
    return 31 * ( 31 * context.hashCode() + Arrays.hashCode( steps ) ) + name.hashCode();
  }
}
