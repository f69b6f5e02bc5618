/*
 * Concrete subclass of CollectionBase that passes all six constructor values straight to it and
 * adds nothing else.
 */
package com.evlelor.video.nativelib;

import java.util.ArrayList;

public class Collection extends CollectionBase {

    public Collection(long _Id, String _Title, String _Preview, ArrayList<Video> _Videos, byte _VideoIndex, boolean _Recent)
    {
        super(_Id, _Title, _Preview, _Videos, _VideoIndex, _Recent);
    }
}
