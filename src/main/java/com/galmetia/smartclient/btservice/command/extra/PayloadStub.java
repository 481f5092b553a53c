/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.galmetia.smartclient.btservice.command.extra;

public class PayloadStub {
}
