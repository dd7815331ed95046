/*
 * Response filled by JsonUtil.resolveCdnResp: result holds the status code and cdn holds one
 * key-to-host map per array element. formatCdn then regroups those maps by key, so each key lists
 * every value seen for it.
 */
package com.prinodor.cdn.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目配置表响应
 *
 */
public class CdnResp {
    // 结果
    public int result;
    public List<Map<String, String>> cdn;

    public boolean isSuccess() {
        return result == 200;
    }

    // 合并相同key值的cdn
    public Map<String, List<String>> formatCdn() {
        Map<String, List<String>> kindCdns = new HashMap<>();
        // A null or empty cdn, as left when result is not 200, yields an empty map rather than
        // null.
        if (cdn == null || cdn.isEmpty()) {
            return kindCdns;
        }

        // 例子：[{"1": "cdn1", "2": "cdn2"},{"1": "cdn3", "2": "cdn2"}],返回map中，key="1",value = "cdn1","cdn3"
        for (Map<String, String> nodemap : cdn) {
            for (Map.Entry<String, String> entry : nodemap.entrySet()) {

                if (kindCdns.containsKey(entry.getKey())) {

                    // Values are appended, not deduplicated: in the example key "2" ends up with
                    // cdn2 listed twice.
                    kindCdns.get(entry.getKey()).add(entry.getValue());

                } else {
                    List<String> nodeCdn = new ArrayList<String>();
                    nodeCdn.add(entry.getValue());
                    kindCdns.put(entry.getKey(), nodeCdn);

                }
            }
        }
        return kindCdns;
    }
}
