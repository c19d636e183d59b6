package message.portlets;

import java.io.File;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One user of the portal in tests: calls portlets as the container does, through the spring-test
 * portlet mocks, with one session shared by all the portlets and preferences kept per portlet.
 */
public class PortletUser {

    /**
     * One session for all portlets, so they share the message centre that lives in it.
     */
    protected MockPortletSession session = new MockPortletSession();
    /**
     * Preferences are kept per portlet instance, so two instances of one class keep separate
     * mappings.
     */
    protected Map preferences = new HashMap();

    /**
     * Starts the portlet as the container does from WEB-INF/portlet.xml: its name is its class's
     * simple name, and its preferences get the defaults that portlet.xml gives.
     */
    public GenericPortlet deploy(GenericPortlet portlet) throws Exception {
        // The simple class name must equal the portlet-name in portlet.xml, or no defaults are
        // loaded.
        String name = portlet.getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        MockPortletConfig config = new MockPortletConfig(new MockPortletContext(), name);
        // The container gives each portlet a bundle holding the title that portlet.xml names
        config.setResourceBundle(Locale.ENGLISH, new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"javax.portlet.title", "title"}};
            }
        });
        portlet.init(config);

        // The path is relative to the working directory, so tests must run from the project root.
        NodeList portlets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File("src/main/webapp/WEB-INF/portlet.xml")).getElementsByTagName("portlet");
        for (int i = 0; i < portlets.getLength(); i++) {
            Element element = (Element)portlets.item(i);
            // Only the matching portlet entry supplies defaults; with no match the preferences
            // stay empty.
            if (!name.equals(text(element, "portlet-name"))) continue;
            NodeList prefs = element.getElementsByTagName("preference");
            // Only the first value of each preference is read, and a later preference with the
            // same name replaces an earlier one.
            for (int j = 0; j < prefs.getLength(); j++)
                preferences(portlet).setValue(text((Element)prefs.item(j), "name"),
                                              text((Element)prefs.item(j), "value"));
        }
        return portlet;
    }

    /**
     * Takes the first element with the tag anywhere below; item(0) is null when there is none, so
     * a missing tag throws.
     */
    private static String text(Element element, String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }

    /**
     * Created on first use and kept, so defaults from deploy and changes from actions persist
     * across requests.
     */
    public MockPortletPreferences preferences(GenericPortlet portlet) {
        if (!preferences.containsKey(portlet))
            preferences.put(portlet, new MockPortletPreferences());
        return (MockPortletPreferences)preferences.get(portlet);
    }

    /**
     * Every call builds a fresh request with no parameters, so state between requests lives only
     * in the session and the preferences.
     */
    public MockRenderRequest renderRequest(GenericPortlet portlet, PortletMode mode) {
        MockRenderRequest request = new MockRenderRequest(mode);
        request.setSession(session);
        request.setPreferences(preferences(portlet));
        return request;
    }

    /** Renders the portlet in VIEW and returns its markup. */
    public String view(GenericPortlet portlet) throws Exception {
        MockRenderResponse response = new MockRenderResponse();
        portlet.render(renderRequest(portlet, PortletMode.VIEW), response);
        return response.getContentAsString();
    }

    /** Sends an action to the portlet; params are name, value pairs, a repeated name adds a value. */
    public MockActionResponse act(GenericPortlet portlet, PortletMode mode, String[] params) throws Exception {
        MockActionRequest request = new MockActionRequest(mode);
        request.setSession(session);
        request.setPreferences(preferences(portlet));
        // The array must hold whole pairs; an odd length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2)
            request.addParameter(params[i], params[i + 1]);
        MockActionResponse response = new MockActionResponse();
        // Render parameters set by the action are returned but never passed to a later view.
        portlet.processAction(request, response);
        return response;
    }

}
