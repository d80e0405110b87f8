/*
 * Stand-in for androidx.databinding.DataBindingComponent from the data-binding runtime, which no
 * registry serves. A plain stand-in: the app's layouts use no binding adapters, so it declares none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
