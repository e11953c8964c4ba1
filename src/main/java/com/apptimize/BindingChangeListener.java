/*
 * Listens for value changes. For an object that has a binding, it posts a ValueRecordTask to the
 * UI thread and then freezes the host's node.
 */
package com.apptimize;

class BindingChangeListener implements ValueChangeListener
{
  final BindingHost owner;

  BindingChangeListener(BindingHost owner)
  {
    this.owner = owner;
  }

  @Override
  public void onValueChanged(Object object, int value)
  {
    ValueBinding binding = this.owner.bindings.getChild(object);
    if (binding != null)
    {
      this.owner.uiHelper.postToUiThread(new ValueRecordTask(this, object, value, binding));
      this.owner.node.freeze();
    }
  }
}
