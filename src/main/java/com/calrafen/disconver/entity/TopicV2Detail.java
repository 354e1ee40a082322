/*
 * Plain holder pairing a list of Topic entries with a list of HotTag entries; TopicV2Response
 * carries it.
 */
package com.calrafen.disconver.entity;

import java.util.List;

public class TopicV2Detail {
	/**话题*/
	public List<Topic> topics;
	/**标签*/
	public List<HotTag> tags;
}
