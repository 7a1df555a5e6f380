// Stand-in for the schema registry server, in memory: POST /subjects/{subject}/versions with
// {"schema": "..."} answers {"id": n}, the same id for the same schema text; GET /schemas/ids/{n}
// answers {"schema": "..."}, or 404 for an unknown id.
package standins

import java.util.Collections.singletonMap

import com.fasterxml.jackson.databind.ObjectMapper
import com.twitter.finagle.Service
import com.twitter.finagle.http.{Method, Request, Response, Status}
import com.twitter.util.Future

import scala.collection.mutable

class SchemaRegistry {
  private val ids = mutable.LinkedHashMap[String, Int]()
  private val Versions = "/subjects/([^/]+)/versions".r
  private val ById = "/schemas/ids/(\\d+)".r

  val service: Service[Request, Response] = Service.mk[Request, Response] { req =>
    (req.method, req.path) match {
      case (Method.Post, Versions(_)) =>
        val schema = new ObjectMapper().readTree(req.contentString).get("schema").asText
        val id = ids.synchronized(ids.getOrElseUpdate(schema, ids.size + 1))
        Launcher.json(Status.Ok, singletonMap("id", id))
      case (Method.Get, ById(id)) =>
        ids.synchronized(ids.find(_._2 == id.toInt)) match {
          case Some((schema, _)) => Launcher.json(Status.Ok, singletonMap("schema", schema))
          case None => Future.value(Response(Status.NotFound))
        }
      case _ => Future.value(Response(Status.NotFound))
    }
  }
}
