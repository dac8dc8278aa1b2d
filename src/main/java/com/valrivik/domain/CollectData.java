package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape for a paged list of collected resources, with page number, page count, host and
 * rows.
 */
public class CollectData {
    public String status;
    public String msg;
    public DataBean data = new DataBean();

    public static class DataBean {
        public int pageNo;
        public int pageTotal;
        public String host = "";
        public ArrayList<RowsBean> rows = new ArrayList<>();

        public static class RowsBean {
            public int collectId;
            public int resourceId;
            public int resourceSource;
            public int resType;
            public int customerId;
            public String resName = "";
            public String resUrl = "";
            /**
             * Transient, so Gson and Java serialization skip it. It starts false on every row and
             * changes only through setSel.
             */
            private transient boolean sel;

            public boolean isSel() {
                return sel;
            }

            public void setSel(boolean sel) {
                this.sel = sel;
            }
        }
    }
}
