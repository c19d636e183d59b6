/*
 * Renders ListingPortlet through a PortletUser and checks its markup: every author and book from
 * Library.getListing shows as a link that carries the selection parameters, and actions that
 * choose an author or a book change which selection the view reports.
 */
package message.portlets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;

import org.junit.Test;

public class ListingPortletTest {

    /**
     * One simulated user, whose session is shared by every portlet it deploys.
     */
    PortletUser user = new PortletUser();

    @Test
    public void viewListsEveryAuthorAndBookWithSelectingLinks() throws Exception {
        String page = user.view(user.deploy(new ListingPortlet()));

        Iterator authors = Library.getListing().entrySet().iterator();
        while (authors.hasNext()) {
            Map.Entry entry = (Map.Entry)authors.next();
            Iterator books = ((Set)entry.getValue()).iterator();
            while (books.hasNext()) {
                // Apostrophes in titles appear as &#39; in the markup, so the expected text is
                // escaped the same way before the lookup.
                String book = books.next().toString().replaceAll("'", "&#39;");
                assertTrue(book, page.contains(">" + book + "</a>"));
            }
            assertTrue(page.contains(">" + entry.getKey() + "</a>"));
        }
        // A book link carries both author and book; an author link carries an empty book, so
        // choosing an author drops any chosen book.
        assertTrue(page.contains("param_myAuthor=Terry+Pratchett;param_myBook=Mort'"));
        assertTrue(page.contains("param_myAuthor=Terry+Pratchett;param_myBook='"));
        // Before any action nothing is selected.
        assertFalse(page.contains("Selected"));
    }

    @Test
    public void choosingAnAuthorThenABookShowsBothAndAnAuthorClearsTheBook() throws Exception {
        GenericPortlet listing = user.deploy(new ListingPortlet());
        user.view(listing);

        // An empty myBook selects the author alone.
        user.act(listing, PortletMode.VIEW, new String[] {"myAuthor", "Terry Pratchett", "myBook", ""});
        String page = user.view(listing);
        assertTrue(page.contains("Selected author: <b>Terry Pratchett</b>"));
        assertFalse(page.contains("Selected book"));

        user.act(listing, PortletMode.VIEW, new String[] {"myAuthor", "Terry Pratchett", "myBook", "Mort"});
        assertTrue(user.view(listing).contains("Selected book: <b>Mort</b>"));

        // Switching author with an empty book clears the earlier book.
        user.act(listing, PortletMode.VIEW, new String[] {"myAuthor", "Isaac Asimov", "myBook", ""});
        page = user.view(listing);
        assertTrue(page.contains("Selected author: <b>Isaac Asimov</b>"));
        assertFalse(page.contains("Selected book"));
    }

}
