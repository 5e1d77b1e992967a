package hu.alrovo.object.stylez;

import hu.alrovo.object.Enums;

import java.util.ArrayList;
import java.util.List;

public class Style
{

    /**
     * Typed as an enum, not a string, unlike the title.
     */
    public Enums.StreamStyle name;
    public Title title;
    // Empty, not null, for a style whose feed entry lists no DJ yet.
    public List<Dj> djs = new ArrayList<Dj>();

}
