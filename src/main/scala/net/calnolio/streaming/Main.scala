package net.calnolio.streaming

object Main {

    def main(args: Array[String]) {

    }
}
