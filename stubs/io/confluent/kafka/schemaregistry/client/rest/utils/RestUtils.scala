// Stand-in for Confluent's schema-registry client RestUtils, which Maven Central does not serve:
// only the headers that every request to the schema registry carries.
package io.confluent.kafka.schemaregistry.client.rest.utils

object RestUtils {
  val DEFAULT_REQUEST_PROPERTIES: java.util.Map[String, String] = new java.util.concurrent.ConcurrentHashMap[String, String]()
}
