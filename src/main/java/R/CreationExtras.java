/*
 * Keeps extra values in an insertion-ordered map shared with subclasses, which decide how get
 * looks values up; the single empty instance returns null for every key.
 */
package R;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CreationExtras {

	public static final class EmptyExtras extends CreationExtras {
		public static final EmptyExtras EMPTY = new EmptyExtras();

		private EmptyExtras() {}

		@Override
		public Object get(ExtrasKey key) {
			return null;
		}
	}

	private final Map entries = new LinkedHashMap();

	public final Map getEntries() {
		return entries;
	}

	public abstract Object get(ExtrasKey extrasKey);

	public interface ExtrasKey {
	}
}
