package message.portlets;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class is a simple store of information about books. It's used to power
 * the message portlets that drive this application.
 */

public class Library {

    /**
     * This sorted map contains index to authors and the books they have
     * written. Each value is itself a sorted set.
     */

    protected static SortedMap listing = null;

    /**
     * This map provides a website for some of the authors.
     */

    protected static Map authorWebsite = null;

    static {

        // The data is built once, at class load. Both maps are shared by every caller and are
        // never replaced afterwards.
        listing = new TreeMap();
        // Each set holds one author's titles, which TreeSet keeps in alphabetical order.
        SortedSet books = new TreeSet();

        books.add("The Colour of Magic");
        books.add("Wyrd Sisters");
        books.add("Mort");
        books.add("Pyramids");

        listing.put("Terry Pratchett", books);

        // A fresh set is needed for each author. Reusing the previous set would also change the
        // set already stored under the earlier author.
        books = new TreeSet();
        books.add("Falling Free");
        books.add("Barrayar");
        books.add("The Curse of Chalion");

        listing.put("Lois McMaster Bujold", books);

        books = new TreeSet();
        books.add("The End of Eternity");
        books.add("Foundation and Earth");
        books.add("I, Robot");
        books.add("Buy Jupiter");
        books.add("The Stars Like Dust");

        listing.put("Isaac Asimov", books);

        books = new TreeSet();
        books.add("Mostly Harmless");
        books.add("The Salmon of Doubt");

        listing.put("Douglas Adams", books);

        authorWebsite = new HashMap();
        authorWebsite.put("Terry Pratchett", "http://www.lspace.org");
        authorWebsite.put("Lois McMaster Bujold", "http://www.dendarii.com/");
        authorWebsite.put("Isaac Asimov", "http://www.asimovonline.com/");
        authorWebsite.put("Douglas Adams", "http://www.douglasadams.com/");

    }

    public static SortedMap getListing() {

        return listing;

    }

    public static SortedSet getBooks(String author) {

        if (listing.containsKey(author)) {

            // The stored set itself is returned, so callers see, and could alter, the shared
            // listing.
            return (SortedSet)listing.get(author);
            
        } else {

            // An unknown author gets a new empty set, never null, so callers can iterate without a
            // check.
            return new TreeSet();

        }

    }

    public static String getWebsite(String author) {

        if (authorWebsite.containsKey(author)) {

            return authorWebsite.get(author).toString();

        } else {

            // Authors without a stored site fall back to a search URL, with the name appended as
            // it stands.
            return "http://www.google.co.uk/search?q=" + author;

        }

    }

}
