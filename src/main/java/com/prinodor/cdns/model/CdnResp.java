/*
 * Reply parsed by JsonUtil: a status code plus a list of string maps, which formatCdn regroups by
 * key.
 */
package com.prinodor.cdns.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CdnResp {

    public int result;

    public List<Map<String, String>> cdn;

    /**
     * Only status 200 counts as success; JsonUtil leaves cdn null for any other status.
     */
    public boolean isSuccess() {
        return result == 200;
    }

    /**
     * Merges every map into key to list of values in list order, e.g. [{a:x},{a:y,b:z}] gives
     * {a:[x,y], b:[z]}; a null or empty cdn yields an empty map.
     */
    public Map<String, List<String>> formatCdn() {
        Map<String, List<String>> map = new HashMap<>();

        if (cdn != null && !cdn.isEmpty()) {
            for (Map<String, String> item : cdn) {

                Set<Map.Entry<String, String>> entrySet = item.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    if (map.containsKey(entry.getKey())) {
                        map.get(entry.getKey()).add(entry.getValue());
                    } else {
                        List<String> list = new ArrayList<>();
                        list.add(entry.getValue());
                        map.put(entry.getKey(), list);
                    }
                }
            }
        }

        return map;
    }
}
