// Stand-in for the band's BLE SDK (a device): one page of the watch-face store.
package com.caltenex.ble.conn.bean;

import java.util.List;

public class CRPWatchFaceInfo {
    private final List<WatchFaceBean> list;

    public CRPWatchFaceInfo(List<WatchFaceBean> list) {
        this.list = list;
    }

    public List<WatchFaceBean> getList() {
        return list;
    }

    public static class WatchFaceBean {
        private final int id;
        private final String file;
        private final String preview;

        public WatchFaceBean(int id, String file, String preview) {
            this.id = id;
            this.file = file;
            this.preview = preview;
        }

        public int getId() {
            return id;
        }

        public String getFile() {
            return file;
        }

        public String getPreview() {
            return preview;
        }
    }
}
