package com.selrolix.mobile.fragments.forms;

import com.google.common.collect.Iterables;
import com.selrolix.mobile.data.forms.ControlPath;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Provides unique request codes within the scope of the application, one per control path.
 */
public class UniqueRequestCodes {

    /**
     * Linked map keeps insertion order, so the last value is always the most recently
     * handed out code and the same path always gets the same code back.
     */
    private static HashMap<ControlPath, Integer> sRequestCodes = new LinkedHashMap<ControlPath, Integer>();

    public static synchronized int get(ControlPath path){
        Integer code = sRequestCodes.get(path);
        if( code == null ){
            code = getNextRequestCode();
            sRequestCodes.put(path, code);
        }
        return code;
    }

    private static int getNextRequestCode() {
        Collection<Integer> codes = sRequestCodes.values();
        return codes.isEmpty() ? 1 : Iterables.getLast(codes) + 1;
    }
}
