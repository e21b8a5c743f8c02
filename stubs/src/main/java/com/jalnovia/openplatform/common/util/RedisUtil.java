package com.jalnovia.openplatform.common.util;

import redis.clients.jedis.Jedis;

/**
 * Stand-in for the ability platform's Redis access: writes through the Jedis client to the Redis
 * server at the system properties redis.host and redis.port (default localhost:6379). A value lives
 * under the key namespace:key.
 */
public class RedisUtil {

	public static void writeString(String namespace, String key, String value, int seconds) {
		try (Jedis jedis = new Jedis(System.getProperty("redis.host", "localhost"), Integer.getInteger("redis.port", 6379))) {
			jedis.setex(namespace + ":" + key, seconds, value);
		}
	}
}
