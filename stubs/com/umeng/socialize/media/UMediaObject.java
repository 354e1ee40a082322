// Stand-in for Umeng social SDK: anything that can be shared (an image or a platform's content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
