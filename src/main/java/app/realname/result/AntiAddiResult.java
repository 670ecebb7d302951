/*
 * Each new result registers a text for each of the codes -5001, -5002 and -5004 in the inherited
 * messages map.
 */
package app.realname.result;

import app.net.result.ApiResult;

/**
 * What the game hears when anti-addiction ends its play: the code and its text.
 */
public class AntiAddiResult extends ApiResult {
    public AntiAddiResult() {
        messages.put(-5001, "您今日的游戏时间已用完");
        messages.put(-5002, "每日22点至次日8点不能为未成年人提供游戏服务");
        messages.put(-5004, "游客体验时间已用完，请实名认证后继续游戏");
    }
}
