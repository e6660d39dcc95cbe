package R;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public abstract class ViewModelCreator {

	public static final ViewModel create(
			ViewModelProvider.Factory factory,
			KClass modelClass,
			CreationExtras extras) {
		// Tries the KClass overload, then the Class one with extras, then the Class one.
		// AbstractMethodError means the factory's class does not implement that method, so the
		// next overload is tried.
		try {
			return factory.create(modelClass, extras);
		} catch (AbstractMethodError unused) {
			try {
				return factory.create(JvmClassMappingKt.getJavaClass(modelClass), extras);
			} catch (AbstractMethodError unused2) {
				return factory.create(JvmClassMappingKt.getJavaClass(modelClass));
			}
		}
	}
}
