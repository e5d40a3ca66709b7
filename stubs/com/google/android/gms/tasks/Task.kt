// Stand-in for Google Play services' tasks (see ActivityRecognition.kt): a task that is already
// complete when it is handed out, so its listeners are called as they are added.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
  fun onSuccess(result: T)
}

fun interface OnFailureListener {
  fun onFailure(e: Exception)
}

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {
  @Suppress("UNCHECKED_CAST")
  fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
    // Called at once here; Play services schedules it on the main thread.
    if (exception == null) listener.onSuccess(result as T)
    return this
  }

  fun addOnFailureListener(listener: OnFailureListener): Task<T> {
    exception?.let(listener::onFailure)
    return this
  }

  companion object {
    fun <T> forResult(result: T) = Task(result, null)

    fun <T> forException(exception: Exception) = Task<T>(null, exception)
  }
}
