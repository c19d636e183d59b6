/*
 * Exercises the edit mode of WiredListingPortlet: rendering EDIT must include the mapping JSP with
 * the centre, keys and message as request attributes, and an EDIT action with numbered form fields
 * must store the mappings in the portlet's preferences and rewire it so a selection reaches
 * AuthorDetailsPortlet. Before each test both portlets are deployed and viewed once in the user's
 * shared session.
 */
package message.portlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

/** The edit mode of Wired Listing: the mapping form wires its inputs and outputs by hand. */
public class MappingFormTest {

    PortletUser user = new PortletUser();
    WiredListingPortlet wired = new WiredListingPortlet();
    AuthorDetailsPortlet details = new AuthorDetailsPortlet();
    /**
     * The wired portlet's instance ID in the shared session; local keys in the form use it as
     * their namespace.
     */
    String id;

    @Before
    public void showThePage() throws Exception {
        user.view(user.deploy(wired));
        user.view(user.deploy(details));
        id = wired.getInstanceID(user.session);
    }

    @Test
    public void editIncludesTheFormWithItsAttributes() throws Exception {
        MockRenderRequest request = user.renderRequest(wired, PortletMode.EDIT);
        // A mapMsg render parameter is expected back as a request attribute of the same name.
        request.setParameter("mapMsg", "Message mappings updated.");
        MockRenderResponse response = new MockRenderResponse();
        wired.render(request, response);

        assertEquals("/WEB-INF/jsp/edit_mappings.jsp", response.getIncludedUrl());
        assertEquals(id, request.getAttribute("portletID"));
        assertNotNull(request.getAttribute("messageCentre"));
        // Two inputs and two outputs, author and book.
        assertEquals(2, ((Set)request.getAttribute("inputKeys")).size());
        assertEquals(2, ((Set)request.getAttribute("outputKeys")).size());
        // Only a lower bound, as the other portlet's boxes may add sources.
        assertTrue(((Set)request.getAttribute("availableSourceKeys")).size() >= 4);
        assertEquals("Message mappings updated.", request.getAttribute("mapMsg"));
    }

    @Test
    public void savingTheFormRewiresAndStoresTheMappings() throws Exception {
        MockActionResponse response = user.act(wired, PortletMode.EDIT, new String[] {
            "inputName1", "true[[" + id + "]]author", "inputSource1", "true[[" + id + "]]author",
            "inputName2", "true[[" + id + "]]book", "inputSource2", "true[[" + id + "]]book",
            "outputName1", "true[[" + id + "]]author", "outputTargets1", "false[[books]]author",
            "newOutputTargetName1", " ", "newOutputTargetNamespace1", "",
            "outputName2", "true[[" + id + "]]book",
            "newOutputTargetName2", "book", "newOutputTargetNamespace2", "books"});

        assertEquals("Message mappings updated.", response.getRenderParameter("mapMsg"));
        PortletPreferences prefs = user.preferences(wired);
        assertEquals("author", prefs.getValue("MsgOutput1PublishName1", null));
        assertEquals("books", prefs.getValue("MsgOutput1PublishNamespace1", null));
        assertNull(prefs.getValue("MsgOutput1PublishName2", null));
        assertEquals("book", prefs.getValue("MsgOutput2PublishName1", null));
        // A local input source is stored with the namespace "local".
        assertEquals("local", prefs.getValue("MsgInput1SourceNamespace", null));

        // After rewiring, a selection in the wired listing must still reach the details portlet.
        user.act(wired, PortletMode.VIEW, new String[] {"myAuthor", "Terry Pratchett", "myBook", "Mort"});
        assertTrue(user.view(wired).contains("Selected book: <b>Mort</b>"));
        assertTrue(user.view(details).contains("Selected author: <b>Terry Pratchett</b>"));
    }

}
