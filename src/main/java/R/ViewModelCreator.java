package R;

import androidx.lifecycle.M_2;
import androidx.lifecycle.N_2;

public abstract class ViewModelCreator {

	public static final M_2 create(
			N_2.c_2 factory,
			l2.b_2 modelClass,
			CreationExtras extras) {
		// Tries c, then b, then a. AbstractMethodError means the factory's class does not
		// implement that method, so the next overload is tried.
		try {
			return factory.c(modelClass, extras);
		} catch (AbstractMethodError unused) {
			try {
				return factory.b(e2.a_2.a(modelClass), extras);
			} catch (AbstractMethodError unused2) {
				return factory.a(e2.a_2.a(modelClass));
			}
		}
	}
}
