/*
 * Keeps serializable values in a bounded in-process Guava cache backed by a Redis cluster. Writes
 * go to both tiers. On a local miss the loader fetches the Redis string, Base64-decodes it and
 * deserializes it, which reverses what store writes. Without a cluster, the local cache is the
 * only store.
 */
package cool.taomus.software.fig.cache;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import cool.taomu.software.fig.configure.ConfigureManage;
import cool.taomu.software.fig.configure.entity.ConfigureEntity;
import cool.taomu.software.fig.crypto.Base64;
import cool.taomus.software.fig.cache.utils.JedisUtils;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisCluster;

public class FigCache {
	private static final Logger LOG = LoggerFactory.getLogger(FigCache.class);

    /**
     * Values are wrapped in Optional because a Guava loader may not return null; an absent result
     * is cached too, so a key missing from Redis reads as null until stored, refreshed or
     * invalidated.
     */
    private static LoadingCache<String, Optional<Serializable>> cache;
    
    private static final FigCache instance = new FigCache();
    
    /**
     * Taken once when the singleton is built and null when Redis is not configured, which each
     * method checks first.
     */
    private final JedisCluster jedis = JedisUtils.getInstance().getJedis();
    
    private final ConfigureEntity config = ConfigureManage.loadConfig();

    private FigCache() {
    	CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder()
    	        .concurrencyLevel(Runtime.getRuntime().availableProcessors())
    	        .initialCapacity(this.config.getCache().getCapacity())
    	        .maximumSize(this.config.getCache().getMaximumSize().intValue());
		cache = builder.build(new CacheLoader<String, Optional<Serializable>>() {
			@Override
			public Optional<Serializable> load(String key) throws Exception {
				// 先查 Redis
				if (FigCache.this.jedis != null) {
					LOG.info("从redis中加载数据");
					String result = FigCache.this.jedis.get(key);
					if (result == null) {
						return Optional.absent();
					}
					byte[] bytes = result.getBytes();
					Base64 base64 = new Base64(bytes);
					bytes = base64.decode();
					Serializable data = SerializationUtils.deserialize(bytes);
					return Optional.of(data);
				}
				return Optional.absent();
			}
		});
    }

    public static FigCache getInstance() {
        return instance;
    }

    /**
     * Returns the Redis SET reply, or null when there is no cluster.
     */
    public String store(String key, Serializable value) {
    	cache.put(key, Optional.of(value));
    	String setResult = null;
    	if (this.jedis != null) {
        	byte[] serialized = SerializationUtils.serialize(value);
        	Base64 base64 = new Base64(serialized);
        	serialized = base64.encode();
        	String encoded = new String(serialized);
        	setResult = this.jedis.set(key, encoded);
    	}
    	return setResult;
    }

    public Serializable get(String key) {
		try {
			Optional<Serializable> result = cache.get(key);
			if (!result.isPresent()) {
				return null;
			}
			return result.get();
		} catch (Throwable e) {
			// cache.get wraps loader failures such as a Redis error or bad serialized data, and
			// the exception is rethrown without a checked declaration.
			throw Exceptions.sneakyThrow(e);
		}
    }

    public void refresh(String key) {
        cache.refresh(key);
    }

    /**
     * Returns how many Redis keys DEL removed, or 0 without a cluster.
     */
    public long remove(String key) {
    	cache.invalidate(key);
    	long removed = 0;
    	if (this.jedis != null) {
    		removed = this.jedis.del(key);
    	}
    	return removed;
    }
    
    public static void main(String[] args) {
		FigCache.instance.store("aa", "bb");
		System.out.println(FigCache.instance.get("aa"));
		FigCache.instance.refresh("aa");
		FigCache.instance.refresh("aa");
		FigCache.instance.refresh("aa");
	}
    
    
}
