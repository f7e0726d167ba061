/*
 * Bundles five untyped values; the constructor ignores its owner argument.
 */
package com.galtetia.util.gen.sap;

final class SapImportHolder
{
  public Object first;
  public Object second;
  public Object third;
  public Object fourth;
  public Object fifth;

  SapImportHolder( SAPImporter owner )
  {
  }
}
