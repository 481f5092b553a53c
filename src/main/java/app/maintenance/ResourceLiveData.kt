/*
 * Mutable LiveData that holds Resource values of type T.
 */
package app.maintenance

class ResourceLiveData<T> : androidx.lifecycle.MutableLiveData<Resource<T>>()
