/*
 * Declares an empty Dagger module class that provides no bindings.
 */
package app.di

import dagger.Module

@Module
class AppModule {
}
