package com.talvolix.socket;

import com.talvolix.models.DBMsgData;

/**
 * 历史消息一行：本地表的各列，外加 self；content 为 JSON 文本 {content, duration}，sendAt 为秒（可带小数）。
 */
public class HisListBean extends DBMsgData {
    private String self;

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

}
