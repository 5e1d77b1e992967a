package hu.alrovo.object.stylez;

import java.util.List;

public class Images
{

    /**
     * Package-private, so only code in hu.alrovo.object.stylez can reach this list.
     */
    List<Image> images;

}
