/*
 * Deploys four book portlets into one user's session and checks that a selection made in one shows
 * up in the others, and that MessageReaderPortlet lists the public boxes and each portlet's mapped
 * inputs and outputs with their values. The listing and the two search portlets are viewed before
 * the details portlet, which must show no author at first.
 */
package message.portlets;

import static org.junit.Assert.assertTrue;

import javax.portlet.PortletMode;

import org.junit.Before;
import org.junit.Test;

/**
 * The portlets of one user's page, wired by the default preferences of portlet.xml, pass the
 * selection through the public boxes of the namespace "books".
 */
public class MessageFlowTest {

    PortletUser user = new PortletUser();
    ListingPortlet listing = new ListingPortlet();
    AuthorDetailsPortlet details = new AuthorDetailsPortlet();
    AmazonSearchBookPortlet amazon = new AmazonSearchBookPortlet();
    EbaySearchBookPortlet ebay = new EbaySearchBookPortlet();

    @Before
    public void showThePage() throws Exception {
        user.deploy(listing);
        user.deploy(amazon);
        user.deploy(ebay);
        user.view(listing);
        user.view(amazon);
        user.view(ebay);
        assertTrue(user.view(user.deploy(details)).contains("No author selected."));
    }

    /**
     * Selects the author in the listing and checks the details portlet shows it with its site link
     * and books; then selects the book from the details portlet, so the tests check that a choice
     * made there flows back to the listing.
     */
    private void selectInListingThenInDetails() throws Exception {
        user.act(listing, PortletMode.VIEW, new String[] {"myAuthor", "Terry Pratchett", "myBook", ""});
        String page = user.view(details);
        assertTrue(page.contains("Selected author: <b>Terry Pratchett</b>"));
        assertTrue(page.contains("<a href=\"http://www.lspace.org\">"));
        assertTrue(page.contains(">Mort</a>") && page.contains(">Pyramids</a>")
                   && page.contains(">The Colour of Magic</a>") && page.contains(">Wyrd Sisters</a>"));

        user.act(details, PortletMode.VIEW, new String[] {"myAuthor", "Terry Pratchett", "myBook", "Mort"});
    }

    @Test
    public void aSelectionInOnePortletShowsInTheOthers() throws Exception {
        selectInListingThenInDetails();
        String page = user.view(listing);
        assertTrue(page.contains("Selected author: <b>Terry Pratchett</b>"));
        assertTrue(page.contains("Selected book: <b>Mort</b>"));
        // The Amazon search joins author and book with '+', while the eBay search uses only the
        // book.
        assertTrue(user.view(amazon).contains("field-keywords=Terry+Pratchett+Mort\""));
        assertTrue(user.view(ebay).contains("&query=Mort\""));
    }

    @Test
    public void messageReaderShowsBoxesInputsAndOutputs() throws Exception {
        selectInListingThenInDetails();
        String page = user.view(user.deploy(new MessageReaderPortlet()));
        // Instance IDs come from the shared session, since they are the namespace shown for each
        // portlet's own boxes.
        String ebayID = ebay.getInstanceID(user.session);
        String listingID = listing.getInstanceID(user.session);

        // Public boxes show as the quoted name, then the namespace in brackets, then the value in
        // a pre cell; quotes are escaped as &quot;.
        assertTrue(page.contains("<td>&quot;author&quot; (books)</td><td><pre>Terry Pratchett</pre></td>"));
        assertTrue(page.contains("<td>&quot;book&quot; (books)</td><td><pre>Mort</pre></td>"));
        // A mapping row shows the portlet's own box first, then the box it is wired to, then the
        // value.
        assertTrue(page.contains("<td>&quot;search&quot; (" + ebayID + ")</td>"
                                 + "<td>&quot;book&quot; (books)</td><td><pre>Mort</pre></td>"));
        assertTrue(page.contains("<td>&quot;author&quot; (" + listingID + ")</td>"
                                 + "<td>&quot;author&quot; (books)</td><td><pre>Terry Pratchett</pre></td>"));
    }

}
