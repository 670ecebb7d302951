/*
 * Builds a page fragment through one chain: pick the fragment class, add arguments to one Bundle,
 * then call build, which creates the fragment by reflection and attaches that Bundle.
 */
package app.login.select;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Makes an SDK page: a new instance of the fragment class with the arguments put on its builder.
 */
public class Router {

    public static RouterBuilder of(Class<?> fragmentClass) {
        return new RouterBuilder(fragmentClass);
    }

    /**
     * The same as of.
     */
    public static RouterBuilder with(Class<?> fragmentClass) {
        return of(fragmentClass);
    }

    public static class RouterBuilder {
        private final Class<?> fragmentClass;
        private final Bundle arguments = new Bundle();

        RouterBuilder(Class<?> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public RouterBuilder putInt(String key, int value) {
            arguments.putInt(key, value);
            return this;
        }

        public RouterBuilder putString(String key, String value) {
            arguments.putString(key, value);
            return this;
        }

        /**
         * The put overload is chosen by the value's type; this one stores an int.
         */
        public RouterBuilder put(String key, int value) {
            return putInt(key, value);
        }

        public RouterBuilder put(String key, String value) {
            return putString(key, value);
        }

        public RouterBuilder putArgument(String key, String value) {
            return putString(key, value);
        }

        /**
         * Keys already put are overwritten by those in the given bundle, and later puts overwrite
         * these in turn.
         */
        public RouterBuilder putArguments(Bundle bundle) {
            arguments.putAll(bundle);
            return this;
        }

        /**
         * The class needs a public no-argument constructor, as every fragment does.
         */
        public Fragment build() {
            try {
                // A class with no public no-argument constructor, or an abstract one, fails with a
                // ReflectiveOperationException, which is wrapped below. A class that is not a
                // Fragment fails the cast with a ClassCastException, which is not caught.
                Fragment fragment = (Fragment) fragmentClass.getConstructor().newInstance();
                fragment.setArguments(arguments);
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot make page " + fragmentClass, e);
            }
        }
    }
}
