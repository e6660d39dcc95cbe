/*
 * A writable set of extras: it starts as a copy of another set's entries (empty by default), then
 * reads and writes the inherited map directly.
 */
package R;

public final class MutableExtras extends CreationExtras {

	public MutableExtras() {
		this(CreationExtras.EmptyExtras.EMPTY);
	}

	public MutableExtras(CreationExtras initialExtras) {
		getEntries().putAll(initialExtras.getEntries());
	}

	@Override
	public Object get(CreationExtras.ExtrasKey key) {
		return getEntries().get(key);
	}

	public final void set(CreationExtras.ExtrasKey key, Object t) {
		getEntries().put(key, t);
	}
}
