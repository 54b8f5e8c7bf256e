/*
 * Read-only tree mirroring the YAML layout: a root with cache settings, which hold a Jedis pool
 * and cluster block, which holds a list of hosts. Fields are set by reflection, so their names
 * must match the YAML keys.
 */
package cool.taomu.software.fig.configure.entity;

import java.util.List;

public class ConfigureEntity {
	private Cache cache;

	public Cache getCache() {
		return cache;
	}

	public static class Cache {
		/**
		 * Primitive fields read as 0 when the key is absent, while boxed ones such as maximumSize
		 * stay null, so callers can tell an omitted value apart.
		 */
		private int capacity;
		private Integer maximumSize;
		private JedisConfig jedis;

		public int getCapacity() {
			return capacity;
		}

		public Integer getMaximumSize() {
			return maximumSize;
		}

		public JedisConfig getJedis() {
			return jedis;
		}
	}

	public static class JedisConfig {
		/**
		 * The pool counts and test flags default to 0 and false if omitted; timeout, maxAttempts
		 * and the credentials stay null instead.
		 */
		private int maxIdle;
		private int minIdle;
		private int maxTotal;
		private boolean testOnBorrow;
		private boolean testOnReturn;
		/**
		 * One entry per cluster node; the field stays null, not empty, when the key is missing.
		 */
		private List<Host> cluster;
		private Integer timeout;
		private Integer maxAttempts;
		private String password;
		private String username;

		public int getMaxIdle() {
			return maxIdle;
		}

		public int getMinIdle() {
			return minIdle;
		}

		public int getMaxTotal() {
			return maxTotal;
		}

		public boolean isTestOnBorrow() {
			return testOnBorrow;
		}

		public boolean isTestOnReturn() {
			return testOnReturn;
		}

		public List<Host> getCluster() {
			return cluster;
		}

		public Integer getTimeout() {
			return timeout;
		}

		public Integer getMaxAttempts() {
			return maxAttempts;
		}

		public String getPassword() {
			return password;
		}

		public String getUsername() {
			return username;
		}
	}

	public static class Host {
		private String ip;
		private Integer port;

		public String getIp() {
			return ip;
		}

		public Integer getPort() {
			return port;
		}
	}
}
