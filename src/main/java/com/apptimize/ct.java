package com.apptimize;

class ct implements dc
{
  final jj owner;

  ct(jj owner)
  {
    this.owner = owner;
  }

  @Override
  public void a(Object object, int value)
  {
    m9 binding = this.owner.m.b(object);
    if (binding != null)
    {
      this.owner.l.d(new ud(this, object, value, binding));
      this.owner.k.e();
    }
  }
}
