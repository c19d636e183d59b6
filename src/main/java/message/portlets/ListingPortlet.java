package message.portlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;

/**
 * This portlet lists all authors and their books, showing the selected author
 * and book. Clicking an author or a book selects it.
 */

public class ListingPortlet extends JSPPortlet {

    /**
     * Renders this portlet in response to a View request.
     */

    public void doView(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        // The session is created if absent, because both the instance ID and the message helper
        // are built from it.
        PortletSession portletSession = request.getPortletSession(true);
        String instanceID = getInstanceID(portletSession);
        MessageHelper.loadPrefs(request, instanceID);

        // Prepare to output HTML.

        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        // Tell the user my unique instance.

        out.write("<p><i>portlet instance id: " + instanceID + "</i></p>");

        /*
         * Refresh our view of the world based on information in the portlet
         * session...
         */

        MessageHelper msg = new MessageHelper(portletSession, instanceID);

        String selectedAuthor = msg.getAsString("author");
        String selectedBook = msg.getAsString("book");

        // Each heading line appears only when its value is non-empty.
        if ((selectedAuthor != null) && (selectedAuthor.length() > 0)) {

            out.write("<p>Selected author: <b>" + escapeHtml(selectedAuthor) + "</b></p>");

        }

        if ((selectedBook != null) && (selectedBook.length() > 0)) {

            out.write("<p>Selected book: <b>" + escapeHtml(selectedBook) + "</b></p>");

        }

        out.write("<p><b>All books:</b></p>");
        out.write("<table border='1'>");
        out.write("<tr><th>Author</th><th>Title</th></tr>");

        // Obtain a list of all authors and their books.
        // We'll use a generic listing sorted by author.

        SortedMap allBooks = Library.getListing();
        // TreeMap keys iterate alphabetically by author, and each book set is a TreeSet, so the
        // rows are sorted by author and then by title.
        Iterator iterator = allBooks.keySet().iterator();

        while (iterator.hasNext()) {

            String author = iterator.next().toString();
            PortletURL authorURL = response.createActionURL();
            authorURL.setParameter("myAuthor", author);
            // An empty "myBook" is sent so that choosing an author clears the book selection,
            // because processAction forwards empty values.
            authorURL.setParameter("myBook", "");

            // One book URL per author is reused for each row. setParameter replaces the previous
            // "myBook", and toString is read inside the loop.
            PortletURL bookURL = response.createActionURL();
            bookURL.setParameter("myAuthor", author);
            Set booksByAuthor = (Set)allBooks.get(author);
            Iterator iterator2 = booksByAuthor.iterator();

            // An author with no books produces no rows at all.
            while (iterator2.hasNext()) {

                String book = iterator2.next().toString();
                bookURL.setParameter("myBook", book);
                out.write("<tr>");

                // Display the name of the author.

                out.write
                       ("<td>" +
                       "<a href='" +
                       authorURL.toString() +
                       "'>" +
                       escapeHtml(author) +
                       "</a></td>");

                // Display the name of the book.

                out.write
                       ("<td>" +
                       "<a href='" +
                       bookURL.toString() +
                       "'>" +
                       escapeHtml(book) +
                       "</a></td>");

                out.write("</tr>");

            }

        }

        out.write("</table>");

    }

    public void doEdit(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        // Edit mode shows the same page as View. WiredListingPortlet overrides this method.
        doView(request, response);

    }

    public void doHelp(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        // No help content.

    }

    public void processAction(ActionRequest request, ActionResponse response)
            throws PortletException, IOException {
        
        PortletSession portletSession = request.getPortletSession(true);
        String instanceID = getInstanceID(portletSession);
        
        MessageHelper msg = new MessageHelper(portletSession, instanceID);

        // Have any new criteria been specified?

        String newAuthor = request.getParameter("myAuthor");
        // Only a missing parameter is ignored. An empty string is still sent, which is how the
        // author link clears the book.
        if (newAuthor != null) {
        	
            // Open on a new author.
        	
            msg.send("author", newAuthor);

        }
        
        String newBook = request.getParameter("myBook");
        if (newBook != null) {
        	
            // Move to a new book.
        	
            msg.send("book", newBook);

        }


    }

    /**
     * Subclasses override this method, and the inherited view and action code then uses their
     * prefix.
     */
    public String getInstanceID(PortletSession session) {

        return "Listing" + MessageHelper.getPortletID(session);

    }

    /**
     * Escapes the five HTML-special characters for text and quoted attributes. Null becomes the
     * text "null".
     */
    private static String escapeHtml(String value) {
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
