/*
 * Builds one Redis cluster client from the cache section of the configuration when the singleton
 * is created, and hands it out through getJedis. Node addresses, pool limits, timeout, retry count
 * and credentials all come from that configuration, and a shutdown hook closes the client at exit.
 * A failure while building is logged rather than thrown, so construction still completes.
 */
package cool.taomus.software.fig.cache.utils;

import cool.taomu.software.fig.configure.ConfigureManage;
import cool.taomu.software.fig.configure.entity.ConfigureEntity;

import java.util.HashSet;
import java.util.function.Consumer;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Connection;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

public class JedisUtils {
	private static final Logger LOG = LoggerFactory.getLogger(JedisUtils.class);

    /**
     * Stays null when no Redis section is configured or building fails before assignment.
     */
    private JedisCluster cluster = null;
    
    private static final JedisUtils instance = new JedisUtils();
    
    private JedisUtils() {
        initJedisPool();
    }
    
    public static synchronized JedisUtils getInstance() {
        return instance;
    }
    
    private void createConnection() {
    	ConfigureEntity config = ConfigureManage.loadConfig();
		ConfigureEntity.JedisConfig jedisConfig = config.getCache().getJedis();
		if (jedisConfig != null) {
			new Connection();
		}
	}

	private void initJedisPool() {
		ConfigureEntity config = ConfigureManage.loadConfig();
		ConfigureEntity.JedisConfig jedisConfig = config.getCache().getJedis();
		if (jedisConfig != null) {
			try {
				GenericObjectPoolConfig<Connection> gopc = new GenericObjectPoolConfig<Connection>();
				gopc.setMaxIdle(config.getCache().getJedis().getMaxIdle());
				gopc.setMinIdle(config.getCache().getJedis().getMinIdle());
				gopc.setMaxTotal(config.getCache().getJedis().getMaxTotal());
				gopc.setTestOnBorrow(config.getCache().getJedis().isTestOnBorrow());
				gopc.setTestOnReturn(config.getCache().getJedis().isTestOnReturn());

				// A set, so a node listed twice is passed only once.
				final HashSet<HostAndPort> hostAndPort = new HashSet<>();
				Consumer<ConfigureEntity.Host> addHost = (host) -> {
					LOG.info("创建Redis连接: {}:{}", host.getIp(), host.getPort());
					String ip = host.getIp();
					Integer port = host.getPort();
					HostAndPort hostPort = new HostAndPort(ip, port.intValue());
					hostAndPort.add(hostPort);
				};
				config.getCache().getJedis().getCluster().forEach(addHost);

				// These are boxed, so a missing timeout or attempt count fails on unboxing and
				// ends in the catch below.
				Integer timeout = config.getCache().getJedis().getTimeout();
				Integer maxAttempts = config.getCache().getJedis().getMaxAttempts();
				String password = config.getCache().getJedis().getPassword();
				String user = config.getCache().getJedis().getUsername();

				// Three credential cases are accepted: none, password only, or username with
				// password; a username without a password is rejected.
				if (user == null) {
					if (password == null) {
						// The single timeout value serves as both connection and socket timeout.
						JedisCluster newCluster = new JedisCluster(hostAndPort, timeout.intValue(), timeout.intValue(),
								maxAttempts.intValue(), gopc);
						this.cluster = newCluster;
					} else {
						JedisCluster newCluster = new JedisCluster(hostAndPort, timeout.intValue(), timeout.intValue(),
								maxAttempts.intValue(), password, gopc);
						this.cluster = newCluster;
					}
				} else if (password != null) {
					// The null argument is the client name.
					JedisCluster newCluster = new JedisCluster(hostAndPort, timeout.intValue(), timeout.intValue(),
							maxAttempts.intValue(), user, password, null, gopc);
					this.cluster = newCluster;
				} else {
					throw new Exception("创建Redis集群连接时 username 和 password 都为 null");
				}

				Runtime runtime = Runtime.getRuntime();
				runtime.addShutdownHook(new Thread() {
					@Override
					public void run() {
						if (JedisUtils.this.cluster != null) {
							JedisUtils.this.cluster.close();
						}
					}
				});
			} catch (Exception e) {
				// Closes a client that was already assigned before the failure.
				if (this.cluster != null) {
					this.cluster.close();
				}
				LOG.error("创建Redis失败", e);
			}

		}
	}

    /**
     * Returns null when no cluster was built; FigCache treats that as Redis being unavailable.
     */
    public JedisCluster getJedis() {
        if (this.cluster == null) {
        	return null;
        }
        return this.cluster;
    }
}
