package com.telmerex.util;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the framework's item URI: tcm:&lt;publication&gt;-&lt;item&gt;, with an optional
 * -&lt;type&gt;.
 */
public class TCMURI {

    private static final Pattern FORMAT = Pattern.compile("tcm:(\\d+)-(\\d+)(-\\d+)?");

    private final int publicationId;
    private final int itemId;

    public TCMURI(String uri) throws ParseException {
        Matcher matcher = FORMAT.matcher(uri);
        if (!matcher.matches()) {
            throw new ParseException("Not a TCM URI: " + uri, 0);
        }
        publicationId = Integer.parseInt(matcher.group(1));
        itemId = Integer.parseInt(matcher.group(2));
    }

    public int getPublicationId() {
        return publicationId;
    }

    public int getItemId() {
        return itemId;
    }
}
