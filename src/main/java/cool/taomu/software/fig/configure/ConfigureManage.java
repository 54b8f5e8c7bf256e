/*
 * Loads the classpath resource config.yml into a ConfigureEntity tree with SnakeYAML. Each call
 * builds a fresh parser and a fresh object; nothing is cached between calls.
 */
package cool.taomu.software.fig.configure;

import cool.taomu.software.fig.configure.entity.ConfigureEntity;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.xtext.xbase.lib.Exceptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.introspector.BeanAccess;

public class ConfigureManage {
	private static final String CONFIG_FILE = "config.yml";

	public static ConfigureEntity loadConfig() {
		Yaml yaml = new Yaml(new Constructor(ConfigureEntity.class, new LoaderOptions()));
		// Field access lets SnakeYAML fill the private fields directly, since the entity classes
		// offer getters only and no setters.
		yaml.setBeanAccess(BeanAccess.FIELD);
		try (InputStream input = ConfigureManage.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
			return yaml.load(input);
		} catch (IOException e) {
			// sneakyThrow rethrows the checked IOException, which can come from closing the
			// stream, without the method declaring it.
			throw Exceptions.sneakyThrow(e);
		}
	}
}
