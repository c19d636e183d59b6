package message;

import java.io.Serializable;

/** 
 * This is a tuple of two values, a name and a namespace, used for identifying
 * messages. This class overrides equals() to check the 
 * value of its properties, unlike the standard Object equals.
 */
public class MessageBoxKey implements Comparable, Serializable {
    
    /**
     * Never null: the setters turn null into "", so equals, toString and the form string can use
     * the fields without null checks.
     */
    protected String name = "";
    protected String namespace = "";
    /**
     * The local flag plays no part in equals, hashCode or compareTo, so a local key and a
     * non-local key with the same name and namespace are treated as the same map key.
     */
    protected boolean local = false;

    public MessageBoxKey(String name) {
	setName(name);
    }
    
    public MessageBoxKey(String name, String namespace) {
	this(name);
	setNamespace(namespace);
    }

    public MessageBoxKey(String name, String namespace, boolean local) {
	this(name, namespace);
	this.local = local;
    }

    public String getName() { return name; }
    public void setName(String name) {
	if (name==null) name="";
	this.name = name; 
    }

    public String getNamespace() { return namespace; }
    public void setNamespace(String namespace) {
	if (namespace==null) namespace="";
	this.namespace = namespace;
    }

    /** This method is used to change the namespace when we want to 
     * mark a MessageBoxKey as being local.
     */
    protected void setLocalNamespace(String namespace) {
	// This bypasses the null check in setNamespace, so a null argument leaves namespace null and
	// equals or formString on this key would then fail.
	this.namespace = namespace;
	this.local = true;
    }
    
    public boolean isLocal() { return local; } 
    
    /**
     * Two keys are equal when name and namespace match; the local flag is ignored.
     */
    public boolean equals(Object other) {
	return (other != null) && (other instanceof MessageBoxKey)
	    && (this.name.equals( ((MessageBoxKey)other).getName()) )
	    && (this.namespace.equals( ((MessageBoxKey)other).getNamespace()) );
	    
    }
    
    /**
     * Keeps hashCode consistent with equals, because toString is built from name and namespace
     * only.
     */
    public int hashCode() {
	return toString().hashCode();
    }
    
    public String toString() { 
	return "\"" + name + "\" (" + namespace + ")";
    }

    /**
     * Layout is local[[namespace]]name, so a local key in namespace "p1" named "x" gives
     * "true[[p1]]x"; parseFormString reads it back.
     */
    public String formString() {
	return "" + isLocal() + "[[" + getNamespace() + "]]" + getName();
    }

    /** This code relies on the fact that MessageBoxKey.formString never
     * generates a []]] anywhere in the string (which only happens if
     * there is a ]] in the namespace and the first char of the name).
     */
    public static MessageBoxKey parseFormString(String s) {
	try {
	    if ((s==null)||(s.trim().length()==0)) return null;
	    // Any text before "[[" that is not "true" (ignoring case) parses as false; with no "[[" at
	    // all, substring throws and the catch returns null.
	    boolean local = Boolean.valueOf(s.substring(0, s.indexOf("[[")));
	    String namespace = s.substring(s.indexOf("[[")+2,
					   s.indexOf("]]"));
	    // The name is everything after the first "]]", so "]]" inside the name survives, but "]]"
	    // inside the namespace splits the string in the wrong place.
	    String name = s.substring(s.indexOf("]]")+2);
	    return new MessageBoxKey(name, namespace, local);
	} catch (Exception e) {
	    System.out.println("Unable to parse form string "+s);
	    return null;
	}
    }

    /**
     * Orders keys by their toString text, which the TreeSets in this package depend on; a non-key
     * or null compares as less.
     */
    public int compareTo(Object other) {
	if ((other != null) && (other instanceof MessageBoxKey))
	    return this.toString().compareTo(((MessageBoxKey)other).toString());
	else
	    return -1;
    }

}
