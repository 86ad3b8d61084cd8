package listener

/*
* Receives the values an observable publishes
*/
interface ValueListener<T> {
    fun onValue(value: T)
}
