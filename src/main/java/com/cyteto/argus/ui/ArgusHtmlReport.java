/*
 * Writes one self-contained HTML page describing a manager's circles and scopes. The page has a
 * head with embedded CSS, then a title and counts, then summary tables whose ids link by anchor to
 * detail cards, then the cards themselves. Both public render overloads funnel into the
 * package-private one, which also takes a raw preface. Declarative circles and scopes show their
 * rules as block-style YAML from ArgusIO, and scope cards list their grants with links back to
 * circle cards. Ids, descriptions and YAML text go through h before output.
 */
package com.cyteto.argus.ui;

import com.cyteto.argus.AccessLevel;
import com.cyteto.argus.ArgusManager;
import com.cyteto.argus.Circle;
import com.cyteto.argus.Grant;
import com.cyteto.argus.Scope;
import com.cyteto.argus.base.DeclarativeCircle;
import com.cyteto.argus.base.DeclarativeScope;
import com.cyteto.argus.base.Expr;
import com.cyteto.argus.io.ArgusIO;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Renders a static, self-contained HTML report of all circles and scopes in
 * an {@link ArgusManager}. Grants are rendered as the relation between a scope
 * and a circle; resources are never referenced.
 *
 * <pre>
 *   String html = ArgusHtmlReport.render(manager, "My Title");
 *   ArgusHtmlReport.render(manager, "My Title", writer);
 * </pre>
 */
public class ArgusHtmlReport {

	/**
	 * Renders the report to a {@link String}.
	 *
	 * @param manager  manager holding the scopes and circles
	 * @param title    document title
	 * @return the complete HTML document
	 */
	public static String render( ArgusManager manager, String title ) {
		StringWriter sw = new StringWriter();
		// PrintWriter(Writer) adds no buffering of its own, so sw already holds the whole document
		// when toString is called.
		render( manager, title, new PrintWriter( sw ) );
		return sw.toString();
	}

	/**
	 * Writes the report to the given writer.
	 *
	 * @param manager  manager holding the scopes and circles
	 * @param title    document title
	 * @param out      target writer; caller is responsible for flushing/closing
	 */
	public static void render( ArgusManager manager, String title, PrintWriter out ) {
		// Public callers get an empty preface, so nothing is placed above the title.
		render( manager, title, "", out );
	}

	/**
	 * Writes the report with the given HTML placed above the title, inside the report's page.
	 */
	static void render( ArgusManager manager, String title, String preface, PrintWriter out ) {

		// One Yaml instance is built per call and shared by every rule block on the page.
		Yaml yaml = blockYaml();

		// Each list is fetched once, so the subtitle counts, the summaries and the detail cards
		// all work from the same lists.
		List<Circle> circles = manager.getAllCircles();
		List<Scope>  scopes  = manager.getAllScopes();

		out.println( "<!DOCTYPE html>" );
		out.println( "<html lang='en'>" );
		out.println( "<head>" );
		out.println( "  <meta charset='UTF-8'>" );
		out.println( "  <meta name='viewport' content='width=device-width, initial-scale=1'>" );
		out.println( "  <title>" + h( title ) + "</title>" );
		out.println( "  <style>" );
		out.println( CSS );
		out.println( "  </style>" );
		out.println( "</head>" );
		out.println( "<body id='top'>" );
		out.println( "<div class='argus-report'>" );
		// The preface is written unescaped, as HTML, and sits inside the report div before the h1.
		out.print( preface );

		// ── header ────────────────────────────────────────────────────────────
		out.println( "<h1>" + h( title ) + "</h1>" );
		// For example, 3 circles and 2 scopes give "3 circle(s) · 2 scope(s)".
		out.println( "<p class='subtitle'>" + circles.size() + " circle(s) &middot; "
				+ scopes.size() + " scope(s)</p>" );

		// ── circle summary table ──────────────────────────────────────────────
		circleSummary( out, circles );

		// ── scope summary table ───────────────────────────────────────────────
		scopeSummary( out, scopes );

		out.println( "<hr>" );

		// ── circle detail cards ───────────────────────────────────────────────
		circleDetails( out, circles, yaml );

		// ── scope detail cards ────────────────────────────────────────────────
		scopeDetails( out, scopes, yaml );

		out.println( "</div>" );
		out.println( "</body></html>" );
	}

	// ── sections ──────────────────────────────────────────────────────────────

	private static void circleSummary( PrintWriter out, List<Circle> circles ) {

		out.println( "<h2>Circles</h2>" );
		if( circles.isEmpty() ) {
			out.println( "<p class='muted'>No circles defined.</p>" );
			return;
		}

		out.println( "<table>" );
		out.println( "<thead><tr><th>ID</th><th>Description</th></tr></thead><tbody>" );
		for( Circle c : circles ) {
			// The href "#circle-<id>" must stay in step with the card id written in circleDetails,
			// or the link has no target.
			out.println( "<tr>"
					+ "<td><a href='#circle-" + h( c.getId() ) + "'><code>"
					+ h( c.getId() ) + "</code></a></td>"
					+ "<td>" + h( c.getDescription() ) + "</td>"
					+ "</tr>" );
		}
		out.println( "</tbody></table>" );
	}

	private static void scopeSummary( PrintWriter out, List<Scope> scopes ) {

		out.println( "<h2>Scopes</h2>" );
		if( scopes.isEmpty() ) {
			out.println( "<p class='muted'>No scopes defined.</p>" );
			return;
		}

		out.println( "<table>" );
		out.println( "<thead><tr><th>ID</th><th>Description</th><th>Classification</th></tr></thead><tbody>" );
		for( Scope s : scopes ) {
			out.println( "<tr>"
					+ "<td><a href='#scope-" + h( s.getId() ) + "'><code>"
					+ h( s.getId() ) + "</code></a></td>"
					+ "<td>" + h( s.getDescription() ) + "</td>"
					+ "<td>" + classifBadge( s.getClassification() ) + "</td>"
					+ "</tr>" );
		}
		out.println( "</tbody></table>" );
	}

	private static void circleDetails( PrintWriter out, List<Circle> circles, Yaml yaml ) {

		// With no circles this returns before the heading, whereas circleSummary still prints its
		// "No circles defined." note.
		if( circles.isEmpty() ) return;

		out.println( "<h2>Circle Details</h2>" );
		for( Circle c : circles ) {

			out.println( "<div id='circle-" + h( c.getId() ) + "' class='detail-card'>" );
			cardHeader( out, c.getId(), null );
			out.println( "  <div class='card-body'>" );

			descPara( out, c.getDescription() );

			if( c instanceof DeclarativeCircle ) {

				DeclarativeCircle dc = (DeclarativeCircle) c;

				// When the rule is an Expr.Any, no When-Resource block is printed for the circle.
				if( !(dc.getRule() instanceof Expr.Any) ) {
					ruleBlock( out, "When-Resource Rule", yaml.dump( ArgusIO.exportExpr( dc.getRule() ) ) );
				}

				// The principal rule is optional; a null one prints no block.
				if( dc.getPrincipalRule() != null ) {
					ruleBlock( out, "When-Principal Rule",
							yaml.dump( ArgusIO.exportScopeExpr( dc.getPrincipalRule() ) ) );
				}
			}

			out.println( "  </div>" );
			out.println( "</div>" );
		}
	}

	private static void scopeDetails( PrintWriter out, List<Scope> scopes, Yaml yaml ) {

		if( scopes.isEmpty() ) return;

		out.println( "<h2>Scope Details</h2>" );
		for( Scope s : scopes ) {

			// This id is the target of the "#scope-" links in scopeSummary.
			out.println( "<div id='scope-" + h( s.getId() ) + "' class='detail-card'>" );
			cardHeader( out, s.getId(), s.getClassification() );
			out.println( "  <div class='card-body'>" );

			descPara( out, s.getDescription() );

			if( s instanceof DeclarativeScope ) {
				DeclarativeScope ds = (DeclarativeScope) s;
				// For declarative scopes the rule is always printed; there is no Expr.Any check as
				// there is for circles.
				ruleBlock( out, "When-Resource Rule", yaml.dump( ArgusIO.exportScopeExpr( ds.getRule() ) ) );
			}

			List<Grant> grants = s.getGrants();
			if( !grants.isEmpty() ) {
				out.println( "    <p class='rule-label'>Grants</p>" );
				out.println( "    <table>" );
				out.println( "    <thead><tr><th>Grant ID</th><th>Description</th><th>Circle</th><th>Level</th></tr></thead><tbody>" );
				for( Grant g : grants ) {
					out.println( "    <tr>"
							+ "<td><code>" + h( g.getId() ) + "</code></td>"
							+ "<td>" + h( g.getDescription() ) + "</td>"
							+ "<td><a href='#circle-" + h( g.getCircle().getId() ) + "'><code>"
							+ h( g.getCircle().getId() ) + "</code></a></td>"
							+ "<td>" + levelBadge( g.getAccessLevel() ) + "</td>"
							+ "</tr>" );
				}
				out.println( "    </tbody></table>" );
			}

			out.println( "  </div>" );
			out.println( "</div>" );
		}
	}

	// ── page fragments ────────────────────────────────────────────────────────

	private static void cardHeader( PrintWriter out, String id, String classif ) {
		out.println( "  <div class='card-header'>" );
		out.println( "    <div>" );
		out.println( "      <strong><code>" + h( id ) + "</code></strong>" );
		// Circle cards pass null here, so only scope cards carry a classification badge.
		if( classif != null ) {
			out.println( "      " + classifBadge( classif ) );
		}
		out.println( "    </div>" );
		out.println( "    <a href='#top' class='top-link'>&uarr; top</a>" );
		out.println( "  </div>" );
	}

	private static void descPara( PrintWriter out, String desc ) {
		// A null or empty description prints no paragraph at all.
		if( desc != null && !desc.isEmpty() ) {
			out.println( "    <p class='desc'>" + h( desc ) + "</p>" );
		}
	}

	private static void ruleBlock( PrintWriter out, String label, String yamlText ) {
		// The label is not escaped; the callers shown pass only fixed text.
		out.println( "    <p class='rule-label'>" + label + "</p>" );
		// trim drops the trailing newline that yaml.dump ends with, so the pre block does not end
		// in a blank line.
		out.println( "    <pre class='rule-block'>" + h( yamlText.trim() ) + "</pre>" );
	}

	private static String classifBadge( String classif ) {
		return classif != null
				? "<span class='badge-classif'>" + h( classif ) + "</span>"
				: "<span class='muted'>\u2014</span>";
	}

	private static String levelBadge( AccessLevel level ) {
		// Colors from AccessLevel are inserted unescaped into inline styles; the numeric level
		// follows in a grey pill.
		return "<span style='white-space:nowrap'>"
				+ "<span style='background:" + level.getColor() + ";color:" + level.getTextColor()
					+ ";padding:2px 8px;border-radius:999px;font-weight:600;font-size:.85em'>"
					+ h( level.name() ) + "</span>"
				+ "&nbsp;<span style='background:#6c757d;color:#fff;padding:1px 6px;"
					+ "border-radius:999px;font-size:.75em'>"
					+ level.getLevel() + "</span>"
				+ "</span>";
	}

	// ── helpers ───────────────────────────────────────────────────────────────

	private static Yaml blockYaml() {
		DumperOptions opts = new DumperOptions();
		// Block style writes nested maps and lists as indented lines instead of inline {...} and
		// [...] forms.
		opts.setDefaultFlowStyle( DumperOptions.FlowStyle.BLOCK );
		opts.setIndent( 2 );
		opts.setPrettyFlow( true );
		return new Yaml( opts );
	}

	/**
	 * Escapes "&" first so the entities added by the later replacements are not escaped again. For
	 * example, "<a&b>" becomes "&lt;a&amp;b&gt;". Quotes are escaped too because output also lands
	 * inside single-quoted attributes. null becomes "".
	 */
	static String h( String s ) {
		if( s == null ) return "";
		return s.replace( "&", "&amp;" )
				.replace( "<", "&lt;" )
				.replace( ">", "&gt;" )
				.replace( "\"", "&quot;" )
				.replace( "'", "&#39;" );
	}

	// ── CSS ───────────────────────────────────────────────────────────────────

	private static final String CSS = "body{font-family:system-ui,-apple-system,sans-serif;font-size:14px;color:#333;background:#f5f5f5;margin:0;padding:0}\n"
			+ ".argus-report{max-width:960px;margin:2rem auto;padding:0 1.5rem}\n"
			+ "h1{margin:0 0 .25rem}\n"
			+ "h2{margin:2rem 0 .75rem;border-bottom:2px solid #ddd;padding-bottom:.3rem}\n"
			+ "hr{border:none;border-top:2px solid #ddd;margin:2.5rem 0}\n"
			+ "p.subtitle{color:#888;font-size:.9em;margin:0 0 2rem}\n"
			+ "p.desc{color:#666;margin:.25rem 0 .75rem}\n"
			+ "p.rule-label{font-size:.8em;font-weight:600;color:#666;text-transform:uppercase;letter-spacing:.05em;margin:.75rem 0 .2rem}\n"
			+ "p.muted{color:#999}\n"
			+ "a{color:#1a56a0;text-decoration:none}\n"
			+ "a:hover{text-decoration:underline}\n"
			+ "code{font-family:monospace;font-size:.9em;background:#efefef;padding:1px 4px;border-radius:3px}\n"
			+ "table{border-collapse:collapse;width:100%;margin-bottom:2rem}\n"
			+ "th{background:#444;color:#fff;text-align:left;padding:.4rem .7rem;font-weight:600;font-size:.85em}\n"
			+ "td{padding:.35rem .7rem;border-bottom:1px solid #e4e4e4;vertical-align:top}\n"
			+ "tbody tr:hover td{background:#fafafa}\n"
			+ ".detail-card{background:#fff;border:1px solid #ddd;border-radius:4px;margin-bottom:1.5rem;scroll-margin-top:1.5rem}\n"
			+ ".card-header{background:#f0f0f0;border-bottom:1px solid #ddd;padding:.5rem 1rem;display:flex;justify-content:space-between;align-items:center}\n"
			+ ".card-header strong code{font-size:1rem;background:none;padding:0}\n"
			+ ".card-body{padding:.75rem 1rem}\n"
			+ ".card-body table{margin-bottom:.5rem}\n"
			+ ".top-link{font-size:.8em;color:#aaa}\n"
			+ ".top-link:hover{color:#333;text-decoration:none}\n"
			+ ".rule-block{background:#f8f8f8;border-left:3px solid #bbb;font-family:monospace;font-size:.85em;padding:.6rem 1rem;margin:.25rem 0 1rem;white-space:pre;overflow-x:auto}\n"
			+ ".badge-classif{background:#f0a500;color:#333;font-size:.75em;padding:2px 8px;border-radius:999px;font-weight:600;margin-left:.4rem}\n"
			+ ".muted{color:#aaa}\n";

}
