/*
 * Renders three HTML tables describing the message centre held in the portlet session: each box
 * with its contents, each input key with the box it reads from, and each output key with every box
 * it writes to. All contents are looked up in the one boxes map fetched at the start of doView, so
 * the three tables show the same snapshot. Actions do nothing and edit mode shows the same view,
 * so the portlet only reads state. Unlike the other portlets, it builds no instance ID and loads
 * no preferences.
 */
package message.portlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageBoxKey;
import message.MessageCentre;
import message.MessageHelper;

/**
 * This portlet displays the message boxes held by the message centre, along
 * with the sources of all inputs and the targets of all outputs.
 */

public class MessageReaderPortlet extends GenericPortlet {

	public void processAction(ActionRequest request, ActionResponse response)

	throws PortletException, IOException {

		// Do nothing.

	}

	public void doView(RenderRequest request, RenderResponse response)

	throws PortletException, IOException {

		PortletSession portletSession = request.getPortletSession(true);
        response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		// The centre is taken from the session, so these tables show state shared with the other
		// portlets that use the same session.
		MessageCentre msgctr = MessageHelper.getMessageCentre(portletSession);
         
        // Collect all input and output keys known to the message centre.

        Set inputKeys = msgctr.getAllInputKeys();
        Set outputKeys = msgctr.getAllOutputKeys();
        
        // Obtain a listing of all boxes.

        Map entries = msgctr.getBoxes();
        
        out.write("<p><b>" + "Messages present:" + "</b></p>");
        out.write("<table border='1'>");
        out.write("<tr><th>" + "Box key" + "</th><th>" + "Box contents" + "</th></tr>");
        
        Iterator iterator = entries.keySet().iterator();
        while (iterator.hasNext()) {
        	
        	MessageBoxKey key = (MessageBoxKey)iterator.next();
        	out.write("<tr>");
        	out.write("<td>" + escapeHtml(key.toString()) + "</td>");
        	// Box contents are passed as objects; escapeHtml turns each one into text before
        	// escaping it.
        	out.write("<td><pre>" + escapeHtml(entries.get(key)) + "</pre></td>");
        	out.write("</tr>");
        	
        }

        out.write("</table>");
        out.write("<br />");
        
        // Now display each input key with the source box it reads from.

        out.write("<table border='1'>");
        out.write("<tr><th>" + "Input key" + "</th><th>" + "Source key" + "</th><th>" + "Source contents" + "</th></tr>");

        iterator = inputKeys.iterator();
        while (iterator.hasNext()) {

            MessageBoxKey inputKey = (MessageBoxKey)iterator.next();
            // Each source key is looked up again in the same boxes map, so its contents match the
            // first table.
            MessageBoxKey sourceKey = msgctr.findInputSource(inputKey);

            out.write("<tr>");
        	out.write("<td>" + escapeHtml(inputKey.toString()) + "</td>");
        	out.write("<td>" + escapeHtml(sourceKey.toString()) + "</td>");
        	// If the source key has no entry in the map, Map.get returns null and the cell shows
        	// the text "null".
        	out.write("<td><pre>" + escapeHtml(entries.get(sourceKey)) + "</pre></td>");
        	out.write("</tr>");

        }

        out.write("</table>");
        out.write("<br />");

        out.write("<table border='1'>");
        out.write("<tr><th>" + "Output key" + "</th><th>" + "Target key" + "</th><th>" + "Target contents" + "</th></tr>");

        // There may be more than one target per output key, so we'll
        // need a second iterator.

        iterator = outputKeys.iterator();
        while (iterator.hasNext()) {

            MessageBoxKey outputKey = (MessageBoxKey)iterator.next();
        	// One output key can map to several targets, so each target gets its own row that
        	// repeats the output key; an output key with an empty target set produces no row.
        	Set targetKeys = msgctr.findOutputTargets(outputKey);
        	
            Iterator iterator2 = targetKeys.iterator();
            while (iterator2.hasNext()) {

                MessageBoxKey targetKey = (MessageBoxKey)iterator2.next();
                
                out.write("<tr>");
            	out.write("<td>" + escapeHtml(outputKey.toString()) + "</td>");
            	out.write("<td>" + escapeHtml(targetKey.toString()) + "</td>");
            	out.write("<td><pre>" + escapeHtml(entries.get(targetKey)) + "</pre></td>");
            	out.write("</tr>");
                
            }

        }

        out.write("</table>");
        out.write("<br />");

    }

	public void doEdit(RenderRequest request, RenderResponse response)

	throws PortletException, IOException {

		doView(request, response);

	}

	public void doHelp(RenderRequest request, RenderResponse response)

	throws PortletException, IOException {

		// No help content.

	}

	/**
	 * Takes an Object rather than a String so box contents of any type can be shown;
	 * String.valueOf turns null into "null" and otherwise calls toString, and then the five
	 * HTML-special characters are replaced, so "<b>" becomes "&lt;b&gt;".
	 */
	private static String escapeHtml(Object value) {
		StringBuffer sb = new StringBuffer();
		String text = String.valueOf(value);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
