/*
 * Holds a log in camelCase form; the boxed id and createTime can be null.
 */
package com.dravalix.common.bean.journal;

import java.io.Serializable;
import java.util.List;

public class JournalModel  implements Serializable {

    public Long id;
    public int logAuth;
    public Long createTime;
    public String logReleasePosition;
    public String logText;
    public List<String> visibleUser;
    public List<String> material;

}
