package message.portlets;

import java.io.IOException;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Base class for portlets that render part of their output through a JSP with include.
 */
public abstract class JSPPortlet extends GenericPortlet {

   /**
    * This method can be called from doView etc. to dispatch to a JSP.
    * 
    * @param request
    * @param response
    * @param jspPath to dispatch to
    * @throws PortletException
    * @throws IOException
    */

   protected void include(
      RenderRequest request, RenderResponse response, String jspPath)

   throws PortletException, IOException {

      PortletRequestDispatcher prd =
         getPortletContext().getRequestDispatcher(jspPath);

      // The dispatcher is null when the path cannot be resolved. In that case nothing is rendered,
      // and the miss is only printed to standard output.
      if (prd != null) {
         prd.include(request, response);
      } else {
         System.out.println("Unable to dispatch to " + jspPath);
      }
   }

}
