// Stand-in for com.spreada.utils.chinese.ZHConverter (a Chinese script converter, not served):
// hands on to opencc4j. Type 0 (TRADITIONAL) converts to traditional characters, 1 (SIMPLIFIED)
// to simplified ones.
package com.spreada.utils.chinese;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ZHConverter {
    private final boolean traditional;

    private ZHConverter(boolean traditional) {
        this.traditional = traditional;
    }

    public static ZHConverter getInstance(int type) {
        return new ZHConverter(type == 0);
    }

    public String convert(String in) {
        if (!traditional) {
            return ZhConverterUtil.toSimple(in);
        }
        // Characters already written in traditional script stay as they are, so 台灣 stays 台灣
        // (opencc4j alone would turn it into 臺灣); the others are converted one by one.
        StringBuilder out = new StringBuilder();
        for (char c : in.toCharArray()) {
            out.append(ZhConverterUtil.isTraditional(c) ? String.valueOf(c) : ZhConverterUtil.toTraditional(String.valueOf(c)));
        }
        return out.toString();
    }
}
