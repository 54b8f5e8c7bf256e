/*
 * Integration tests checking that FigCache keeps values both locally and in the Redis cluster,
 * compared against direct JedisCluster reads and writes. The Redis value is the encoded form the
 * tests pair with "bb".
 */
package cool.taomus.software.fig.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cool.taomus.software.fig.cache.utils.JedisUtils;

import org.junit.Test;

import redis.clients.jedis.JedisCluster;

// Runs against the Redis cluster that .ci/run starts at the address in config.yml.
public class FigCacheTest {
	/**
	 * The cache is a shared singleton whose state outlives each test, so every test works on its
	 * own test: key.
	 */
	private final FigCache cache = FigCache.getInstance();

	private final JedisCluster redis = JedisUtils.getInstance().getJedis();

	@Test
	public void mainStoresAaInRedis() {
		FigCache.main(new String[0]);
		assertEquals("rO0ABXQAAmJi", redis.get("aa"));
	}

	@Test
	public void storeKeepsValueLocallyAndEncodedInRedis() {
		assertEquals("OK", cache.store("test:store", "bb"));
		assertEquals("bb", cache.get("test:store"));
		assertEquals("rO0ABXQAAmJi", redis.get("test:store"));
	}

	@Test
	public void getLoadsValueOnlyRedisHoldsAndNullForUnknownKey() {
		redis.set("test:redis-only", "rO0ABXQAAmJi");
		assertEquals("bb", cache.get("test:redis-only"));
		// Deleting first makes sure the key is absent everywhere, so null is the only valid
		// result.
		redis.del("test:unknown");
		assertNull(cache.get("test:unknown"));
	}

	@Test
	public void refreshLoadsValueChangedInRedis() {
		cache.store("test:refresh", "old");
		redis.set("test:refresh", "rO0ABXQAAmJi");
		// The local copy still wins after Redis changes, so get alone misses the new value until
		// refresh reloads it.
		assertEquals("old", cache.get("test:refresh"));
		cache.refresh("test:refresh");
		assertEquals("bb", cache.get("test:refresh"));
	}

	@Test
	public void removeDropsKeyLocallyAndInRedis() {
		cache.store("test:remove", "bb");
		// remove returns how many keys were deleted: 1 the first time, then 0 once the key is
		// gone.
		assertEquals(1L, cache.remove("test:remove"));
		assertNull(cache.get("test:remove"));
		assertEquals(0L, cache.remove("test:remove"));
	}
}
