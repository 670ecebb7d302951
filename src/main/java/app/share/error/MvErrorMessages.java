/*
 * Keeps every parent share entry, because the superclass constructor fills the map before these
 * -4001 to -4004 MV codes are added.
 */
package app.share.error;

public class MvErrorMessages extends DouyinErrorMessages{

    public MvErrorMessages(){

        messages.put(-4001,"已有视频在合成");
        messages.put(-4002,"无网络链接");
        messages.put(-4003,"当前机型不支持MV功能");
        messages.put(-4004,"没有MV资源包");

    }

}
