/*
 * Turns command-line arguments into a TuiConfig and starts the terminal UI with it. Values not
 * given as flags fall back to environment variables, then to fixed defaults. A help request prints
 * the usage text instead of starting the UI. usageText resolves its defaults the same way, so the
 * help shows the values a run would use.
 */
package pw.binom.agentik.tui

import kotlinx.coroutines.runBlocking

fun main(args: Array<String>) = runBlocking {
    // Null means help was asked for, so the usage is printed and the UI never starts; bad
    // arguments throw instead.
    val cfg = parseCliArgs(args) ?: run {
        printUsage(); return@runBlocking Unit
    }
    TuiApp(cfg).run()
}

private fun parseCliArgs(args: Array<String>): TuiConfig? {
    var server: String? = null
    var id: String? = null
    var historyEnabled = true
    // An index loop lets a flag that takes a value consume the next argument with its own i++.
    var i = 0
    while (i < args.size) {
        // Help returns at once and ignores any later arguments; an unknown argument fails through
        // error.
        when (val a = args[i]) {
            "-h", "--help", "help" -> return null
            "-s", "--server" -> server = args.getOrElse(i + 1) { throw IllegalArgumentException("$a требует URL") }.also { i++ }
            "--id" -> id = args.getOrElse(i + 1) { throw IllegalArgumentException("$a требует значение") }.also { i++ }
            "--no-history" -> historyEnabled = false
            "--" -> { /* separator, ignored */ }
            else -> error("неизвестный аргумент: $a (введите --help)")
        }
        i++
    }
    val envServer = platformEnv("AGENTIK_SERVER")
    val envUser = platformEnv("USER") ?: platformEnv("USERNAME") ?: "anon"
    // The --server flag wins over AGENTIK_SERVER, which wins over the built-in URL.
    val resolvedServer = server ?: envServer ?: "http://localhost:8080/agentik"
    // With USER=dev and no --id, the id becomes "cli-tui:dev".
    val resolvedId = id ?: "cli-tui:$envUser"
    return TuiConfig(server = resolvedServer, id = resolvedId, historyEnabled = historyEnabled)
}

private fun printUsage() {
    println(usageText())
}

/**
 * The usage text; the F1 overlay shows its hot keys, the lines under "В UI:".
 */
internal fun usageText(): String {
    // This repeats the fallbacks in parseCliArgs, so a change to one should be made in both.
    val defaultServer = platformEnv("AGENTIK_SERVER") ?: "http://localhost:8080/agentik"
    val defaultUser = platformEnv("USER") ?: platformEnv("USERNAME") ?: "anon"
    return """
        agentik-tui — Compose-Mosaic UI поверх протокола agentik

        Использование:
          agentik-tui [--server URL] [--id ID] [--no-history]

        Аргументы:
          --server, -s URL   базовый URL (default: $defaultServer)
          --id ID            идентификатор клиента (default: cli-tui:$defaultUser)
          --no-history       не сохранять состояние
          --help, -h         эта справка

        В UI:
          Tab / Shift-Tab     переключить фокус между историей и вводом
          ↑ / ↓               скроллить историю / двигать курсор в инпуте
          ← / →               двинуть курсор в инпуте
          Enter               отправить сообщение
          Ctrl-C / Ctrl-D     выйти
          F1                  показать подсказки по горячим клавишам
    """.trimIndent()
}
