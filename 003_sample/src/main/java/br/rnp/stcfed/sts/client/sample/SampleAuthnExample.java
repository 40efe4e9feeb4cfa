/*
 * Runs one sign-in through SampleAuthnContext from the command line, printing both flags on every
 * notification and the names on success.
 */
package br.rnp.stcfed.sts.client.sample;

/**
 * Exemplo de uso do SampleAuthnContext: autentica o usuário no Identity Provider escolhido e
 * mostra o nome e o sobrenome obtidos. Argumentos: índice do IdP (0 ou 1), usuário e senha.
 */
public class SampleAuthnExample {

    public static void main(String[] args) {
        final SampleAuthnContext context = new SampleAuthnContext();
        context.addObserver((o, arg) -> System.out.println("isAuthenticated: " + context.isAuthenticated()
                + ", isError: " + context.isError()));

        // Fewer than three arguments throw ArrayIndexOutOfBoundsException; a non-numeric index
        // throws NumberFormatException.
        context.authenticate(Integer.parseInt(args[0]), args[1], args[2]);
        if (context.isAuthenticated()) {
            System.out.println("Nome: " + context.getGivenName());
            System.out.println("Sobrenome: " + context.getSurname());
        }
        // logoff notifies once more, so both flags are printed again.
        context.logoff();
    }
}
