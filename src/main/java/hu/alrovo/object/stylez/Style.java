package hu.alrovo.object.stylez;

import hu.alrovo.object.Enums;

import java.util.List;

public class Style
{

    /**
     * Typed as an enum, not a string, unlike the title.
     */
    public Enums.StreamStyle name;
    public Title title;
    public List<Dj> djs;

}
