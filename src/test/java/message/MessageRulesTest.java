/*
 * Checks the message-box rules that the portlets build on: the string form of a box key and how it
 * parses back, how a MessageCentre routes a sent value to a portlet's own box and to its mapped
 * public targets, and how MessageHelper.loadPrefs turns portlet preferences into input and output
 * mappings. Each test makes its own centre or session, so the tests share only the key `books`.
 */
package message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;

/** The rules of the message boxes that the portlets rest on. */
public class MessageRulesTest {

    MessageBoxKey books = new MessageBoxKey("author", "books");

    @Test
    public void boxKeyFormStringGoesOutAndBack() {
        MessageBoxKey local = new MessageBoxKey("x", "p1", true);
        // The form string is the local flag, then the namespace in double brackets, then the box
        // name.
        assertEquals("true[[p1]]x", local.formString());
        MessageBoxKey parsed = MessageBoxKey.parseFormString(local.formString());
        assertEquals(local, parsed);
        assertTrue(parsed.isLocal());

        parsed = MessageBoxKey.parseFormString(books.formString());
        assertEquals(books, parsed);
        assertFalse(parsed.isLocal());

        // Text without the bracket form parses to null instead of throwing.
        assertNull(MessageBoxKey.parseFormString("no brackets"));
    }

    @Test
    public void centreSendsToOwnBoxAndTargetsAndInputsReadTheirSource() {
        MessageCentre centre = new MessageCentreImpl();
        centre.addOutputMapping("p1", "author", books);
        // One send by p1 under "author" fills both p1's own box and the mapped public target.
        centre.send("p1", "author", "Mort");
        assertEquals("Mort", centre.get(books));
        assertEquals("Mort", centre.get("p1", "author"));
        assertNull(centre.get("p2", "author"));

        // An input mapping makes p2 read the public box, and removing it leaves p2 with nothing
        // again.
        centre.addInputMapping("p2", "author", books);
        assertEquals("Mort", centre.get("p2", "author"));
        centre.removeInputMapping("p2", "author");
        assertNull(centre.get("p2", "author"));

        // Only the output target counts as public; p1's own box is not listed.
        assertEquals(Collections.singleton(books), centre.getPublicBoxKeys());

        // Sending null clears the own box and the target alike.
        centre.send("p1", "author", null);
        assertNull(centre.get(books));
        assertNull(centre.get("p1", "author"));
    }

    @Test
    public void loadPrefsMapsLocalSourcesStopsAtAGapAndLoadsOnce() throws Exception {
        MockPortletPreferences prefs = new MockPortletPreferences();
        prefs.setValue("MsgInput1Name", "author");
        prefs.setValue("MsgInput3Name", "book");
        prefs.setValue("MsgOutput1Name", "author");
        prefs.setValue("MsgOutput1PublishName1", "author");
        prefs.setValue("MsgOutput1PublishNamespace1", "books");
        MockRenderRequest request = new MockRenderRequest();
        MockPortletSession session = new MockPortletSession();
        request.setSession(session);
        request.setPreferences(prefs);
        MessageCentre centre = MessageHelper.getMessageCentre(session);

        MessageHelper.loadPrefs(request, "p1");
        MessageBoxKey source = centre.findInputSource("p1", "author");
        assertEquals(new MessageBoxKey("author", "p1"), source);
        assertTrue(source.isLocal());
        assertEquals(1, centre.getInputKeys("p1").size());
        assertTrue(centre.findOutputTargets("p1", "author").contains(books));

        // Changing the preferences alone has no effect, because p1 is already marked loaded in the
        // session; only after setLoadedPrefs clears that mark does a second load pick up the new
        // source.
        prefs.setValue("MsgInput1SourceNamespace", "books");
        MessageHelper.loadPrefs(request, "p1");
        assertTrue(centre.findInputSource("p1", "author").isLocal());
        MessageHelper.setLoadedPrefs(session, "p1", false);
        MessageHelper.loadPrefs(request, "p1");
        assertEquals(books, centre.findInputSource("p1", "author"));
    }

}
